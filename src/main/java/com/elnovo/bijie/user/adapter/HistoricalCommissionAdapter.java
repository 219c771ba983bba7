/*
 * Binds one historical order record per list row. convert() pulls the row's views from the
 * ViewHolder and applies the shared DIN font to the four price and quantity views. It then writes
 * the time, side icon, prices, quantities and a status label from the HistoryDealModel.
 */
package com.elnovo.bijie.user.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.adapter.CommonAdapter;
import com.elnovo.bijie.common.adapter.ViewHolder;
import com.elnovo.bijie.common.view.RiseNumberUtils;
import com.elnovo.bijie.trading.model.HistoryDealModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 历史委托记录适配器
 */
public class HistoricalCommissionAdapter extends CommonAdapter<HistoryDealModel> {
    /**
     * Loaded once in the constructor from the app's assets and reused for every row, so convert
     * never reads the font file again.
     */
    private Typeface typeFace;

    public HistoricalCommissionAdapter(Context context, int itemLayoutId, List<HistoryDealModel> mDatas) {
        super(context, itemLayoutId, mDatas);
        typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/DIN1451.ttf");
    }

    @Override
    public void convert(ViewHolder helper, HistoryDealModel item) {
        TextView cjj = helper.getView(R.id.cjj);
        TextView wtj = helper.getView(R.id.wtj);
        TextView cjl = helper.getView(R.id.cjl);
        TextView wtl = helper.getView(R.id.wtl);
        cjj.setTypeface(typeFace);
        wtj.setTypeface(typeFace);
        cjl.setTypeface(typeFace);
        wtl.setTypeface(typeFace);
        // getTime() must be a decimal string of epoch milliseconds, or Long.parseLong throws
        // NumberFormatException. The formatter renders it in the device's default time zone and
        // locale.
        Date date = new Date(Long.parseLong(item.getTime()));
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss");
        String dateString = formatter.format(date);
        ImageView imgae_side = helper.getView(R.id.pro_img);
        // Comparing from the literal side means a null side falls to the else branch and shows the
        // out icon instead of throwing.
        if ("BUY".equals(item.getSide())) {
            imgae_side.setImageResource(R.drawable.mai);
        } else {
            imgae_side.setImageResource(R.drawable.out);
        }
        helper.setText(R.id.time, dateString);
        // wtj (委托价) shows the order price and cjj (成交价) the average fill price; both must parse as doubles.
        helper.setText(R.id.wtj, RiseNumberUtils.format("0.00").format(Double.parseDouble(item.getPrice())));
        helper.setText(R.id.cjj, RiseNumberUtils.format("0.00").format(Double.parseDouble(item.getAvgPrice())));
        helper.setText(R.id.name, item.getProductName());
        helper.setText(R.id.wtl, String.valueOf(item.getOrigQty()));
        helper.setText(R.id.cjl, String.valueOf(item.getExecutedQty()));
        // Six status codes map to fixed labels. Any other value sets no text, and a null status
        // makes the String switch throw.
        switch (item.getStatus()) {
            case "NEW":
                helper.setText(R.id.type, "未成交");
                break;
            case "PARTIALLY_FILLED":
                helper.setText(R.id.type, "部分成交");

                break;
            case "FILLED":
                helper.setText(R.id.type, "全部成交");
                break;
            case "CANCELED":
                helper.setText(R.id.type, "已撤销");
                break;
            case "REJECTED":
                helper.setText(R.id.type, "已拒绝");
                break;
            case "EXPIRED":
                helper.setText(R.id.type, "已过期");
                break;
        }
    }
}
