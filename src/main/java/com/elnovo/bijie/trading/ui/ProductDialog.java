/*
 * Fetches the product list into a dialog and turns a tap into a broadcast. The constructor sets up
 * the window and view, wires the click handler, then calls loadData, whose success callback fills
 * productList and sets the adapter. productList is assigned only in that callback and the list has
 * no adapter before it, so no row can be tapped before productList exists.
 */
package com.elnovo.bijie.trading.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.adapter.CommonAdapter;
import com.elnovo.bijie.common.adapter.ViewHolder;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.APPConfig;
import com.elnovo.bijie.common.utils.XHttp;
import com.elnovo.bijie.trading.model.TradingModel;
import com.elnovo.bijie.trading.model.TradingModelRoot;

import java.util.List;

/**
 * 选择交易产品：列出所有产品，选中后发送 PRODUCT_NAME 广播（附带 "tradingModel"），买入、卖出页据此切换产品
 */
public class ProductDialog extends Dialog {
	private Activity context;
	private ListView product_list;
	private List<TradingModel> productList;

	public ProductDialog(Activity context) {
		super(context);
		this.context = context;
		// requestWindowFeature must run before setContentView, since Android rejects a window
		// feature once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_product);
		product_list = (ListView) findViewById(R.id.product_list);
		product_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(APPConfig.PRODUCT_NAME);
				// position indexes productList directly, which lines up because the adapter is
				// built over that same list.
				intent.putExtra("tradingModel", productList.get(position));
				// The broadcast goes out before dismiss, so receivers get the product even though
				// the dialog closes right after.
				ProductDialog.this.context.sendBroadcast(intent);
				dismiss();
			}
		});
		// Loading starts at construction, so every new dialog requests the list again.
		loadData();
	}

	/**
	 * 加载所有产品
	 */
	private void loadData() {
		new XHttp(context).get(API.RAISE_LIST + "?needDesc=false", new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.d("产品列表", responseInfo.result);
				// The reply is bound to TradingModelRoot, so products come from its data field; a
				// body without data leaves productList null.
				productList = JSON.parseObject(responseInfo.result, TradingModelRoot.class).getData();
				product_list.setAdapter(new CommonAdapter<TradingModel>(context, R.layout.item_product, productList) {
					@Override
					public void convert(ViewHolder helper, TradingModel item) {
						helper.setText(R.id.symbol, item.getSymbol());
						helper.setText(R.id.name, item.getName());
					}
				});
			}

			@Override
			public void onFailure(HttpException e, String s) {
				// Failure only logs; the list stays empty and the dialog stays open.
				Log.d("产品列表", "错误");
			}
		});
	}
}
