/*
 * Fills one list row from a MarketModel, using the same close and prevClose comparison as the
 * other list adapters. In the priced case it differs in two ways: it clears the change badge's
 * background, and it ends by giving the change text the same colour as the price. Rows with an
 * empty close still get dashes, black text and the gray shape. The DIN font is loaded once in the
 * constructor and applied on every bind. Exceptions are printed, and the rest of that row's
 * binding is skipped.
 */
package com.elnovo.bijie.market.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.adapter.CommonAdapter;
import com.elnovo.bijie.common.adapter.ViewHolder;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.market.model.MarketModel;

import java.text.DecimalFormat;
import java.util.List;

public class MarketIndexListAdapter extends CommonAdapter<MarketModel> {


    private Typeface typeface;
    /**
     * Two fixed decimals for both the close price and the change percentage, so 5 prints as
     * "5.00".
     */
    private DecimalFormat df = new DecimalFormat("0.00");

    public MarketIndexListAdapter(Context context, int layoutId, List<MarketModel> datas) {
        super(context, layoutId, datas);
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DIN1451.ttf");
    }

    @Override
    public void convert(ViewHolder helper, MarketModel item) {
        try {
            TextView fall_price_tv = helper.getView(R.id.fall_price);
            fall_price_tv.setTypeface(typeface);
            TextView as_price = helper.getView(R.id.as_price);
            TextView code = helper.getView(R.id.code);
            as_price.setTypeface(typeface);
            code.setTypeface(typeface);
            helper.setText(R.id.name, item.getName());
            helper.setText(R.id.code, item.getSymbol());
            if (StringUtil.isEmpty(item.getClose())) {
                int bg_color_code = R.drawable.shape_gray;
                String color = "#000000";
                as_price.setText("--");
                fall_price_tv.setText("--");
                fall_price_tv.setTextColor(Color.parseColor("#000000"));
                as_price.setTextColor(Color.parseColor(color));
                helper.getView(R.id.fall_price).setBackgroundResource(bg_color_code);

            } else {
                // 去掉无价行留下的灰底（行会被复用）
                fall_price_tv.setBackgroundResource(0);
                String color;
                String type;
                // Falling prices take #1ebf61, and anything else takes #f24957. The white text set
                // in either branch is overwritten at the end of this block by the shared price
                // colour.
                if (Double.parseDouble(item.getClose()) - item.getPrevClose() < 0) {
                    color = "#1ebf61";
                    type = "-";
                    fall_price_tv.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    color = "#f24957";
                    type = "+";
                    fall_price_tv.setTextColor(Color.parseColor("#ffffff"));

                }
                // An equal close and prevClose switch both texts to black. The "--" is later
                // replaced with "+0.00%", because type stays "+" and the zero change formats to
                // "0.00".
                if (Double.parseDouble(item.getClose()) == item.getPrevClose()) {
                    color = "#000000";
                    fall_price_tv.setText("--");
                    fall_price_tv.setTextColor(Color.parseColor("#000000"));
                }
                //计算涨跌
                as_price.setText(df.format(Double.parseDouble(item.getClose())));
                // Absolute change as a percentage of prevClose. For example, close "9.5" against
                // prevClose 10 gives 0.5 / 10 * 100 = 5, and with type "-" that is shown as
                // "-5.00%".
                double zhangdie_price = ((Math.abs(Double.parseDouble(item.getClose()) - item.getPrevClose())) / item.getPrevClose()) * 100;
                String fall_price = df.format(zhangdie_price);
                if (type.equals("--")) {
                    as_price.setText("--");
                    if ("END_OF_DAY".equals(item.getStatus())) {
                        fall_price_tv.setText(String.valueOf(item.isActive() ? "闭市" : "停牌"));
                    } else if ("BREAK".equals(item.getStatus())) {
                        fall_price_tv.setText(String.valueOf(item.isActive() ? "休市" : "临停"));
                    }
                } else if (type.equals("-")) {
                    // A drop that rounds to zero, such as 0.001 percent, prints as "+0.00%"
                    // instead of "-0.00%".
                    if (fall_price.equals("0.00")) {
                        fall_price_tv.setText("+0.00" + "%");
                    } else {
                        fall_price_tv.setText(type + fall_price + "%");
                    }

                } else if (type.equals("+")) {
                    if (fall_price.equals("0.00")) {
                        fall_price_tv.setText("+0.00" + "%");
                    } else {
                        fall_price_tv.setText(type + fall_price + "%");
                    }

                }

                as_price.setTextColor(Color.parseColor(color));
                // Gives the change text the same red, green or black as the price, overriding the
                // white chosen above, since this path leaves the badge without a background shape.
                fall_price_tv.setTextColor(Color.parseColor(color));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
