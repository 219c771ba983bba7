/*
 * Binds a user's allocation records to list rows. Each call to convert() styles five views with
 * the font loaded once at construction. It then writes the project name, price, purchase time,
 * purchase count, win count and start number.
 */
package com.elnovo.bijie.user.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.adapter.CommonAdapter;
import com.elnovo.bijie.common.adapter.ViewHolder;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.common.view.RiseNumberUtils;
import com.elnovo.bijie.user.model.UserDistri;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * @ClassName: UserDistributionAdapter
 * @Description: 用户分配项目详情适配器
 */
public class UserDistributionAdapter extends CommonAdapter<UserDistri> {
    private Typeface typeFace;

    public UserDistributionAdapter(Context context, int itemLayoutId, List<UserDistri> mDatas) {
        super(context, itemLayoutId, mDatas);
        typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/DIN1451.ttf");
    }

    @Override
    public void convert(ViewHolder helper, UserDistri item) {
        TextView wtj = helper.getView(R.id.wtj);
        TextView time = helper.getView(R.id.time);
        TextView number = helper.getView(R.id.number);
        TextView numbers = helper.getView(R.id.numbers);
        TextView qsph = helper.getView(R.id.qsph);
        wtj.setTypeface(typeFace);
        time.setTypeface(typeFace);
        number.setTypeface(typeFace);
        qsph.setTypeface(typeFace);
        numbers.setTypeface(typeFace);
        helper.setText(R.id.name, item.getProjectName());
        // getFtDistributePrice() must hold text that Double.parseDouble accepts, or a null or
        // non-numeric value throws while the row is bound.
        helper.setText(R.id.wtj, RiseNumberUtils.format("0.00").format(Double.parseDouble(item.getFtDistributePrice())));
        // The purchase date is taken as epoch milliseconds through Long.valueOf. It is printed as
        // month-day and time in the default time zone and locale.
        Date date = new Date(Long.valueOf(item.getPurchaseDate()));
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss");
        String dateString = formatter.format(date);
        helper.setText(R.id.time, dateString);
        helper.setText(R.id.number, String.valueOf(item.getPurchaseNum()));
        // An empty win count, as judged by StringUtil.isEmpty, shows the placeholder "--".
        // Otherwise the value is printed through String.valueOf.
        if (StringUtil.isEmpty(item.getWinNum())) {
            helper.setText(R.id.numbers, "--");
        } else {
            helper.setText(R.id.numbers, String.valueOf(item.getWinNum()));
        }
        helper.setText(R.id.qsph, String.valueOf(item.getStartNum()));
    }
}
