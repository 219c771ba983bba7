/*
 * Shows one market's price indicators in a full-screen popup that is filled once and not
 * refreshed. The constructor inflates the layout, finds each value field and gives it the custom
 * font. It then sets the popup's size, focus and background, and last calls initData, which reads
 * the MarketModel passed in. If the model is null, every field keeps the text it was inflated
 * with.
 */
package com.elnovo.bijie.market.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.common.utils.TenThousandUtils;
import com.elnovo.bijie.market.model.MarketModel;

import java.text.DecimalFormat;

public class IndicatorsPopupwindow extends PopupWindow {

	private Activity mContext;
	private View conentView;
	private Typeface typeFace;
	/**
	 * Value fields written only by initData. zl gets the model's total and zsz gets total times
	 * close, both via TenThousandUtils.
	 */
	private TextView highest, lowest, harden, drop_stop, inside, outside,
			turnover, current_market, circulation, zl, zsz;
	private MarketModel mMarketModel = null;

	public IndicatorsPopupwindow(final Activity context,
			MarketModel mMarketModel) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		this.mMarketModel = mMarketModel;
		// The layout is inflated with no parent, so its root gets no layout params from a
		// container; the popup's size is set explicitly below instead.
		conentView = inflater.inflate(R.layout.time_popup_dialog, null);
		typeFace = Typeface.createFromAsset(context.getAssets(),
				"fonts/DIN1451.ttf");

		highest = (TextView) conentView.findViewById(R.id.highest);
		lowest = (TextView) conentView.findViewById(R.id.lowest);
		harden = (TextView) conentView.findViewById(R.id.harden);
		drop_stop = (TextView) conentView.findViewById(R.id.drop_stop);
		inside = (TextView) conentView.findViewById(R.id.inside);
		outside = (TextView) conentView.findViewById(R.id.outside);
		turnover = (TextView) conentView.findViewById(R.id.turnover);
		current_market = (TextView) conentView.findViewById(R.id.current_market);
		circulation = (TextView) conentView.findViewById(R.id.circulation);

		zl = (TextView) conentView.findViewById(R.id.zl);
		zsz = (TextView) conentView.findViewById(R.id.zsz);

		highest.setTypeface(typeFace);
		lowest.setTypeface(typeFace);
		harden.setTypeface(typeFace);
		drop_stop.setTypeface(typeFace);
		inside.setTypeface(typeFace);
		outside.setTypeface(typeFace);
		turnover.setTypeface(typeFace);
		current_market.setTypeface(typeFace);
		circulation.setTypeface(typeFace);
		zl.setTypeface(typeFace);
		zsz.setTypeface(typeFace);

		// 设置弹出窗体的View
		this.setContentView(conentView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// Together with setFocusable(true), this lets a touch outside the content, or the back
		// key, close the popup.
		this.setOutsideTouchable(true);
		// 刷新状态
		this.update();
		// The drawable has an alpha of zero, so only the content view is visible; the background
		// is set only so that dismissing works.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 点back键和其他地方强制消失
		this.setBackgroundDrawable(dw);
		// Must run last, after every field is found and styled, because initData writes to all of
		// them.
		initData();
	}

	private void initData() {
		if (mMarketModel != null) {
			DecimalFormat df = new DecimalFormat("0.00");
			// Only open is checked. When it is non-empty, high and low are parsed with
			// Double.parseDouble, so an empty high or low would throw here.
			if (StringUtil.isEmpty(mMarketModel.getOpen())) {
				highest.setText("--");
				lowest.setText("--");
			} else {
				highest.setText(df.format(Double.parseDouble(mMarketModel
						.getHigh())));
				lowest.setText(df.format(Double.parseDouble(mMarketModel
						.getLow())));

				// A high below the previous close gets the first color and a high above it gets
				// the second. An equal value matches neither branch and keeps the layout's color;
				// for example, prevClose 10 and high 10.5 picks the second color. Low follows the
				// same rule below.
				if (mMarketModel.getPrevClose() > Double.parseDouble(mMarketModel
						.getHigh())) {
					highest.setTextColor(Color.parseColor("#1ebf61"));
				}
				if (mMarketModel.getPrevClose() < Double.parseDouble(mMarketModel
						.getHigh())) {
					highest.setTextColor(Color.parseColor("#f14958"));
				}

				if (mMarketModel.getPrevClose() > Double.parseDouble(mMarketModel
						.getLow())) {
					lowest.setTextColor(Color.parseColor("#1ebf61"));
				}
				if (mMarketModel.getPrevClose() < Double.parseDouble(mMarketModel
						.getLow())) {
					lowest.setTextColor(Color.parseColor("#f14958"));
				}
			}

			// The price limits are always shown with exactly two decimals, e.g. 9.5 becomes
			// "9.50".
			harden.setText(df.format(mMarketModel.getMaxPrice()));
			drop_stop.setText(df.format(mMarketModel.getMinPrice()));
			// The cast truncates toward zero, so 1234.9 is shown as "1234". inside shows active
			// sell and outside shows active buy.
			inside.setText((int) mMarketModel.getActiveSell() + "");
			outside.setText((int) mMarketModel.getActiveBuy() + "");
			zl.setText(TenThousandUtils.toIntTenThousand(mMarketModel.getTotal()));
			circulation.setText(TenThousandUtils.toIntTenThousand( mMarketModel
					.getCirculation()));
			turnover.setText(TenThousandUtils.toDoubleTenThousand(mMarketModel
					.getTradedMoney()));

			// Market values are share counts times a price. The price is the latest close if
			// present, otherwise prevClose; e.g. circulation 2,000,000 times close 3.5 gives
			// 7,000,000 before ten-thousand formatting.
			if (StringUtil.isNotEmpty(mMarketModel.getClose())) {
				double close = Double.parseDouble(mMarketModel.getClose());
				current_market.setText(TenThousandUtils
						.toDoubleTenThousand(mMarketModel.getCirculation()
								* close));
				zsz.setText(TenThousandUtils.toDoubleTenThousand(mMarketModel
						.getTotal() * close));
			} else {
				double close = mMarketModel.getPrevClose();
				current_market.setText(TenThousandUtils
						.toDoubleTenThousand(mMarketModel.getCirculation()
								* close));
				zsz.setText(TenThousandUtils.toDoubleTenThousand(mMarketModel
						.getTotal() * close));
			}

		}
	}

}
