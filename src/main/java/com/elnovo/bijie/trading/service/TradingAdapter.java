/*
 * Binds up to five trade rows (market, price, amount) into list item views. The constructor loads
 * one typeface from assets that every row reuses for price and amount. getCount caps the rows, and
 * getView fills a reused or freshly inflated row and colours its price against the
 * application-wide previous close.
 */
package com.elnovo.bijie.trading.service;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseApplication;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.trading.model.Trading;

import java.util.List;

public class TradingAdapter extends BaseAdapter {
	private List<Trading> list;
	private Activity context;
	private String type;
	/**
	 * Loaded once per adapter, so getView does not reread the font file for each row.
	 */
	private Typeface typeFace;

	public TradingAdapter(String type, List<Trading> list, Activity context) {
		this.type = type;
		this.list = list;
		this.context = context;
		typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/DIN1451.ttf");
	}

	@Override
	public int getCount() {
		// Shows at most five rows: a list of 8 gives 5, a list of 3 gives 3, and a null list gives
		// 0, which keeps the positions the list view asks for inside the list.
		if (list != null && list.size() > 4)
			return 5;
		else if (list == null)
			return 0;
		else
			return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		int widthPixels = mDisplayMetrics.widthPixels;
		int heightPixels = mDisplayMetrics.heightPixels;
		MarketView marketView = null;
		// A recycled row carries its holder in the view tag, so findViewById runs only when a row
		// is inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_buy_and_sell, null);
			marketView = new MarketView();
			marketView.text_trading_type = (TextView) convertView.findViewById(R.id.text_trading_type);
			marketView.text_price = (TextView) convertView.findViewById(R.id.text_price);
			marketView.text_number = (TextView) convertView.findViewById(R.id.text_number);
			convertView.setTag(marketView);
		} else {
			marketView = (MarketView) convertView.getTag();
		}

		final Trading market = list.get(position);

		marketView.text_trading_type.setText(market.getMarket());
		marketView.text_price.setText(market.getPrice());
		marketView.text_number.setText(market.getNumber());

		// Coloring runs only when a previous close is known and the price is not the "--"
		// placeholder; otherwise the layout's colour is set back. Any other price must parse as a
		// double.
		if(StringUtil.isNotEmpty(BaseApplication.getPrevClose())&&!"--".equals(market.getPrice())){
			// Prices compare as doubles, not text: with a previous close of "10.50", a price of
			// "10.5" is equal and turns black, "10.6" takes the greater-than colour, and "10.4"
			// the last colour.
			if(Double.parseDouble(market.getPrice()) == Double.parseDouble(BaseApplication.getPrevClose())){
				marketView.text_price.setTextColor(Color.parseColor("#000000"));
			}else if(Double.parseDouble(market.getPrice()) > Double.parseDouble(BaseApplication.getPrevClose())){
				marketView.text_price.setTextColor(Color.parseColor("#fd5c5f"));
			}else{
				marketView.text_price.setTextColor(Color.parseColor("#4ba755"));
			}
		}else{
			// 占位或没有昨收时恢复默认颜色，复用的行不留上一条的红绿
			marketView.text_price.setTextColor(context.getResources().getColor(R.color.head_text));
		}
		//改变字体
		marketView.text_price.setTypeface(typeFace);
		marketView.text_number.setTypeface(typeFace);
		return convertView;
	}

	class MarketView {
		public TextView text_trading_type, text_price, text_number;
	}
}
