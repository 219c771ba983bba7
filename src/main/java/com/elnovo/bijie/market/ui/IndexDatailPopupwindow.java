/*
 * Shows one index's summary in a full-screen, dismissable popup. The constructor inflates the
 * views, applies the DIN font and starts a request for the index's constituents, keyed by indexId.
 * When the reply holds a non-empty list, initData fills the views. High and low come from the
 * index itself and are coloured against its previous close. The constituent list supplies the
 * counts of rising, falling and flat members, and a summed total × price.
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

import com.alibaba.fastjson.JSON;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.common.utils.CusHttpListener;
import com.elnovo.bijie.common.utils.Logger;
import com.elnovo.bijie.common.utils.TenThousandUtils;
import com.elnovo.bijie.http.HttpUtils;
import com.elnovo.bijie.market.model.MarketModel;
import com.elnovo.bijie.market.model.MarketRoot;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * PopupWindow显示指数详情
 */
public class IndexDatailPopupwindow extends PopupWindow {

	private Activity mContext;
	private View conentView;
	private MarketModel mMarketModel = null;
	private TextView highest,lowest,turnover,zsz,up,below,flat;
	private Typeface typeFace;

	@SuppressWarnings("deprecation")
	public IndexDatailPopupwindow(Activity context,MarketModel marketModel) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mMarketModel = marketModel;
		conentView = inflater.inflate(R.layout.popupwindow_index_detail, null);
		// The font is loaded from assets each time a popup is constructed.
		typeFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/DIN1451.ttf");
		
		highest = (TextView) conentView.findViewById(R.id.highest);
		lowest = (TextView) conentView.findViewById(R.id.lowest);
		turnover = (TextView) conentView.findViewById(R.id.turnover);
		zsz = (TextView) conentView.findViewById(R.id.zsz);
		up = (TextView) conentView.findViewById(R.id.up);
		below = (TextView) conentView.findViewById(R.id.below);
		flat = (TextView) conentView.findViewById(R.id.flat);
         

         
        
        	//字体
        highest.setTypeface(typeFace);
 		lowest.setTypeface(typeFace);
 		turnover.setTypeface(typeFace);
 		zsz.setTypeface(typeFace);
 		up.setTypeface(typeFace);
 		below.setTypeface(typeFace);
 		flat.setTypeface(typeFace);
 		
 		// 设置PopupWindow的View
		this.setContentView(conentView);
		// 设置PopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置PopupWindow弹出窗体的高
		this.setHeight(LayoutParams.FILL_PARENT);
		// 设置PopupWindow弹出窗体可点击
		this.setFocusable(true);
		// Being focusable and touchable outside, with a background drawable set, lets taps outside
		// the content dismiss the popup; the drawable itself is fully transparent.
		this.setOutsideTouchable(true);
		// 刷新状态
		this.update();
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置PopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// The request starts as soon as the popup is built, so the views stay in their layout
		// state until the reply arrives.
		getData();
	}
	
	public void getData() {
		Logger.e("getData", API.INDEX_COMPOSITION_DETAILS_DATA+"?indexId=" + mMarketModel.getIndexId());
		// The indexId is concatenated straight onto the URL as the only query parameter.
		HttpUtils.get(API.INDEX_COMPOSITION_DETAILS_DATA+"?indexId=" + mMarketModel.getIndexId(), new CusHttpListener(mContext) {
			
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Logger.e("获取指数成分产品", result);
				MarketRoot root = JSON.parseObject(result, MarketRoot.class);
				// 空回复解析为null
				ArrayList<MarketModel> marketModelArray = root == null ? null : (ArrayList<MarketModel>) root.getData();
				// An empty or missing list leaves every field as laid out.
				if (marketModelArray != null && marketModelArray.size() > 0) {
					initData(marketModelArray);
				}
			}
			
			@Override
			public void onFailture(int httpCode, String msg) {
				super.onFailture(httpCode, msg);
				Logger.e("getData", "fail");
			}
		});
	}

	private void initData(ArrayList<MarketModel> marketModelArray) {
		try {
			if (mMarketModel != null) {
				
				DecimalFormat df = new DecimalFormat("0.00");
				
				// An empty open means no trading data, so high and low show "--" rather than
				// parsing possibly empty strings.
				if (StringUtil.isEmpty(mMarketModel.getOpen())) {
					highest.setText("--");
					lowest.setText("--");
				} else {
					highest.setText(df.format(Double.parseDouble(mMarketModel.getHigh())));
					lowest.setText(df.format(Double.parseDouble(mMarketModel.getLow())));
					
					// A high or low below the previous close turns green (#1ebf61), and one above
					// it turns red (#f14958). An equal value keeps the layout's colour.
					if(mMarketModel.getPrevClose() > Double.parseDouble(mMarketModel.getHigh())){
						highest.setTextColor(Color.parseColor("#1ebf61"));
					}
					if(mMarketModel.getPrevClose() < Double.parseDouble(mMarketModel.getHigh())){
						highest.setTextColor(Color.parseColor("#f14958"));
					}
					
					if(mMarketModel.getPrevClose() > Double.parseDouble(mMarketModel.getLow())){
						lowest.setTextColor(Color.parseColor("#1ebf61"));
					}
					if(mMarketModel.getPrevClose() < Double.parseDouble(mMarketModel.getLow())){
						lowest.setTextColor(Color.parseColor("#f14958"));
					}
				}
				
				int upNumber = 0;
				int belowNumber = 0;
				int flatNumber = 0;
				
				double zszMoney = 0.00;
				for (MarketModel model : marketModelArray) {
					double number = 0.00;
					// A constituent counts as up, flat or below by close minus its prevClose. One
					// with no close counts as flat.
					if (StringUtil.isNotEmpty(model.getClose())) {
						number = Double.parseDouble(model.getClose()) - model.getPrevClose();
						
						if (number > 0.00) {
							upNumber ++;
						} else if (number == 0.00) {
							flatNumber ++;
						} else {
							belowNumber ++;
						}
					} else {
						flatNumber ++;
					}
					
					
					// Each constituent adds total × price, falling back to prevClose when close is
					// empty; for example, total 1000 at close 2.5 adds 2500.
					if (StringUtil.isNotEmpty(model.getClose())) {
						double close = Double.parseDouble(model.getClose());
						zszMoney += model.getTotal() * close;
					} else {
						double close = model.getPrevClose();
						zszMoney += model.getTotal() * close;
					}
					 
				}
				
				// Any parse failure above jumps to the catch, so these fields are only set when
				// every value parses.
				zsz.setText(TenThousandUtils.toDoubleTenThousand(zszMoney));
				turnover.setText(TenThousandUtils.toDoubleTenThousand(mMarketModel.getTradedMoney()));
				
				up.setText(String.valueOf(upNumber));
				below.setText(String.valueOf(belowNumber));
				flat.setText(String.valueOf(flatNumber));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
