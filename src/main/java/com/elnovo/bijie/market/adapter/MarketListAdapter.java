/*
 * Binds a MarketModel to a list row. Inactive items are checked first: they skip all price maths
 * and fall through to a status label, with a gray badge. Active items with no close show dashes
 * and return early. Other active items compare close with prevClose to get the colour, badge
 * shape, sign and a two-decimal percentage. A shared tail then writes the change text, price
 * colour and badge background. The DIN font is loaded once per adapter and applied on every bind,
 * and exceptions are printed and end that row's binding.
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

public class MarketListAdapter extends CommonAdapter<MarketModel> {


    private Typeface typeface;
    private DecimalFormat df = new DecimalFormat("0.00");

    public MarketListAdapter(Context context, int layoutId, List<MarketModel> datas) {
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
            // Placeholders filled by the branches below. For an inactive item fall_price stays
            // null, which the tail tolerates because the "--" path never reads it.
            int bg_color_code = 0;
            String color = null;
            String type = null;
            String fall_price = null;

            // An inactive item gets type "--", which sends it to the status-label branch of the
            // shared tail with gray styling.
            if (!item.isActive()) {
                bg_color_code = R.drawable.shape_gray;
                color = "#000000";
                type = "--";
                fall_price_tv.setText("--");
                fall_price_tv.setTextColor(Color.parseColor("#000000"));
            } else {
                // The return is needed here: type is still null, and the shared tail would
                // otherwise call equals on it.
                if (StringUtil.isEmpty(item.getClose())) {
                    bg_color_code = R.drawable.shape_gray;
                    color = "#000000";
                    as_price.setText("--");
                    fall_price_tv.setText("--");
                    fall_price_tv.setTextColor(Color.parseColor("#000000"));
                    as_price.setTextColor(Color.parseColor(color));
                    helper.getView(R.id.fall_price).setBackgroundResource(bg_color_code);
                    return;
                }
                if (Double.parseDouble(item.getClose()) - item.getPrevClose() < 0) {
                    color = "#1ebf61";
                    type = "-";
                    bg_color_code = R.drawable.shape_green;
                    fall_price_tv.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    color = "#f24957";
                    bg_color_code = R.drawable.shape_red;
                    type = "+";
                    fall_price_tv.setTextColor(Color.parseColor("#ffffff"));
                }
                // An unchanged price overrides the rise styling with black on gray. Its "--" text
                // is later replaced by "+0.00%", because type is still "+".
                if (Double.parseDouble(item.getClose()) == item.getPrevClose()) {
                    color = "#000000";
                    bg_color_code = R.drawable.shape_gray;
                    fall_price_tv.setText("--");
                    fall_price_tv.setTextColor(Color.parseColor("#000000"));
                }
                as_price.setText(df.format(Double.parseDouble(item.getClose())));
                // Absolute change as a percentage of prevClose. For example, close "10.5" against
                // prevClose 10 gives 5, shown as "+5.00%".
                double zhangdie_price = ((Math.abs(Double.parseDouble(item.getClose()) - item.getPrevClose())) / item.getPrevClose()) * 100;
                fall_price = df.format(zhangdie_price);

            }

            // Only inactive items reach this branch, so isActive is false and the second label of
            // each status pair is shown. A status other than END_OF_DAY or BREAK leaves the "--"
            // text set earlier.
            if (type.equals("--")) {
                as_price.setText("--");
                if ("END_OF_DAY".equals(item.getStatus())) {
                    fall_price_tv.setText(String.valueOf(item.isActive() ? "闭市" : "停牌"));
                } else if ("BREAK".equals(item.getStatus())) {
                    fall_price_tv.setText(String.valueOf(item.isActive() ? "休市" : "临停"));
                }
            } else if (type.equals("-")) {
                // A drop that rounds to "0.00", such as close "9.9999" against 10, is shown as
                // "+0.00%".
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
            // Applied after either branch: gray for inactive or unchanged items, and green or red
            // for falls and rises.
            helper.getView(R.id.fall_price).setBackgroundResource(bg_color_code);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
