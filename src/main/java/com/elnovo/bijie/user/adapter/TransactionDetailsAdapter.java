/*
 * Binds executed trade records to list rows. convert() applies the shared font to the price,
 * quantity and fee views, then fills the name, side icon, price, formatted time, quantity and fee.
 * The font is loaded once in the constructor and reused for every row.
 */
package com.elnovo.bijie.user.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.adapter.CommonAdapter;
import com.elnovo.bijie.common.adapter.ViewHolder;
import com.elnovo.bijie.common.view.RiseNumberUtils;
import com.elnovo.bijie.user.model.Trades;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 成交详情
 */
public class TransactionDetailsAdapter extends CommonAdapter<Trades> {
    private Typeface typeFace;

    public TransactionDetailsAdapter(Context context, int itemLayoutId, List<Trades> mDatas) {
        super(context, itemLayoutId, mDatas);
        typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/DIN1451.ttf");
    }

    @Override
    public void convert(ViewHolder helper, Trades item) {
        TextView wtj = helper.getView(R.id.wtj);
        TextView number = helper.getView(R.id.number);
        TextView shouxufei = helper.getView(R.id.shouxufei);
        wtj.setTypeface(typeFace);
        number.setTypeface(typeFace);
        shouxufei.setTypeface(typeFace);
        // Trimmed before parsing, so whitespace around the epoch-millisecond string does not
        // trigger NumberFormatException. Any other non-numeric text still does.
        Date date = new Date(Long.parseLong(item.getTime().trim()));
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss");
        String dateString = formatter.format(date);

        helper.setImageResource(R.id.pro_img, item.getSide().equals("BUY") ? R.drawable.mai : R.drawable.out);
        helper.setText(R.id.name, item.getProductName());
        // Price and fee must parse as doubles, and both go through the same "0.00" pattern. The
        // quantity is shown exactly as given, without reformatting.
        helper.setText(R.id.wtj, RiseNumberUtils.format("0.00").format(Double.parseDouble(item.getPrice())));
        helper.setText(R.id.time, dateString);
        helper.setText(R.id.number, item.getQty());
        helper.setText(R.id.shouxufei, RiseNumberUtils.format("0.00").format(Double.parseDouble(item.getFee())));
    }
}
