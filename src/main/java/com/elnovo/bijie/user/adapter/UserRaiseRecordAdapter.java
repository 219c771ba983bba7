/*
 * Binds a user's subscription records to list rows. convert() applies the shared font to the
 * price, time and count views, then writes the project name, price, purchase time and count. Last,
 * it styles the pro_img TextView as a badge chosen by the record type. The font is loaded from
 * assets once per adapter and shared by all rows.
 */
package com.elnovo.bijie.user.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.adapter.CommonAdapter;
import com.elnovo.bijie.common.adapter.ViewHolder;
import com.elnovo.bijie.common.view.RiseNumberUtils;
import com.elnovo.bijie.user.model.UserRaise;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * @ClassName: UserRaiseRecordAdapter
 * @Description: 用户认购记录Adapter
 */
public class UserRaiseRecordAdapter extends CommonAdapter<UserRaise> {
    private Typeface typeFace;

    public UserRaiseRecordAdapter(Context context, int itemLayoutId, List<UserRaise> mDatas) {
        super(context, itemLayoutId, mDatas);
        typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/DIN1451.ttf");
    }

    @Override
    public void convert(ViewHolder helper, UserRaise item) {
        TextView wtj = helper.getView(R.id.wtj);
        TextView time = helper.getView(R.id.time);
        TextView number = helper.getView(R.id.number);
        wtj.setTypeface(typeFace);
        time.setTypeface(typeFace);
        number.setTypeface(typeFace);
        helper.setText(R.id.name, item.getProjectName());
        helper.setText(R.id.wtj, RiseNumberUtils.format("0.00").format(Double.parseDouble(item.getFtDistributePrice())));
        // This uses the same conversion as the other record adapters: epoch milliseconds rendered
        // as month-day and time in the default time zone.
        Date date = new Date(Long.valueOf(item.getPurchaseDate()));
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss");
        String dateString = formatter.format(date);
        helper.setText(R.id.time, dateString);
        helper.setText(R.id.number, String.valueOf(item.getPurchaseNum()));
        String type = item.getType();
        TextView tv = helper.getView(R.id.pro_img);
        // Each of the four type codes "1" to "4" sets the background drawable, text color and
        // label together, so the badge's look is replaced as a whole. Any other code leaves the
        // badge as it was, and a null type makes the String switch throw.
        switch (type) {
            case "1":
                tv.setBackgroundResource(R.drawable.raise_shape_one);
                tv.setTextColor(Color.parseColor("#F24957"));
                tv.setText("抢购");
                break;
            case "2":
                tv.setBackgroundResource(R.drawable.raise_shape_two);
                tv.setTextColor(Color.parseColor("#999999"));
                tv.setText("后台");
                break;
            case "3":
                tv.setBackgroundResource(R.drawable.raise_shape_three);
                tv.setTextColor(Color.parseColor("#ff6600"));
                tv.setText("中签");
                break;
            case "4":
                tv.setBackgroundResource(R.drawable.raise_shape_for);
                tv.setTextColor(Color.parseColor("#008fdb"));
                tv.setText("配售");
                break;

        }
    }
}
