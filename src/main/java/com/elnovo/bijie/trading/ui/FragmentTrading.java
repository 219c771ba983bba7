/*
 * Hosts the buy, sell and open-order pages in a view pager under a three-tab strip, and keeps an
 * account-push websocket open while shown. Tab taps, page swipes and two broadcasts all switch the
 * page and restyle the tabs by first calling resetlaybg, so the fragment list order in
 * onCreateView must match the index order of textViews and LinearLayouts. Each resume fetches a
 * listen key over HTTP and opens a socket whose messages reach myHandler, which pushes the cash
 * balance to the buy page and asks both trade pages to refresh assets. The receivers registered in
 * onCreateView are removed, and the socket destroyed, in onDestroyView.
 */
package com.elnovo.bijie.trading.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseApplication;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.APPConfig;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.common.utils.XHttp;
import com.elnovo.bijie.common.view.BaseViewPager;
import com.elnovo.bijie.common.view.BijieWebSocketWorker;
import com.elnovo.bijie.market.model.MarketModel;
import com.elnovo.bijie.market.ui.MarketDetailActivity;
import com.elnovo.bijie.trading.fragment.FragmentBuy;
import com.elnovo.bijie.trading.fragment.FragmentNoDeal;
import com.elnovo.bijie.trading.fragment.FragmentSell;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.java_websocket.drafts.Draft_17;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTrading extends Fragment implements View.OnClickListener {
	private XHttp xHttp;
	private FragmentBuy mFragmentBuy;
	private FragmentNoDeal mFragmentNoDeal;
	private FragmentSell mFragmentSell;
	private BaseViewPager vp;
	private LoadDataReceiveBroadCast mLoadDataReceiveBroadCast;
	private MarketDetailsBroadCast mMarketDetailsBroadCast;
	private TextView[] textViews;
	private LinearLayout[] LinearLayouts;
	private View view;
	private RelativeLayout head_right_click;// 行情
	private LinearLayout button_head;
	private TextView title;
	/**
	 * Key returned by the listen-key request; it forms the last path segment of the socket address
	 * and is reused on reconnect.
	 */
	private String listenKey;
	private BijieWebSocketWorker mSocket;// 帐户余额推送

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@TargetApi(3)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_trading, container, false);
		// This sets the host activity's window, not just this fragment, so from here on the soft
		// keyboard neither resizes nor pans that window.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		// initView must run first: it builds LinearLayouts, which the page listener and resetlaybg
		// index.
		initView();
		xHttp = new XHttp(getActivity());
		mFragmentBuy = new FragmentBuy();
		mFragmentNoDeal = new FragmentNoDeal();
		mFragmentSell = new FragmentSell();
		// Position in this list is the tab index: 0 buy, 1 sell, 2 open orders, matching the order
		// of textViews and LinearLayouts.
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(mFragmentBuy);
		fragments.add(mFragmentSell);
		fragments.add(mFragmentNoDeal);
		FragmentManager fm = getFragmentManager();
		FragAdapter adapter = new FragAdapter(fm, fragments);
		vp = (BaseViewPager) view.findViewById(R.id.mViewPager);
		vp.setAdapter(adapter);
		// With three pages, a limit of 5 keeps every page alive, so swiping does not destroy any
		// page's views.
		vp.setOffscreenPageLimit(5); // 缓存条数
		vp.setCurrentItem(0);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Clears all three tabs, then highlights the selected one with the red label,
				// bottom border and plain background.
				resetlaybg();
				textViews[position].setTextColor(getResources().getColor(
						R.color.text_red));
				textViews[position]
						.setBackgroundResource(R.drawable.below_border_style);
				LinearLayouts[position]
						.setBackgroundResource(R.color.background_color);
				// Selecting the open-order page broadcasts a request to reload it; a tab tap that
				// changes the page also reaches this listener through setCurrentItem.
				if (position == 2) {
					getActivity().sendBroadcast(
							new Intent(APPConfig.NO_DEAL_REPLACE_PAGE));
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// The listener was attached after setCurrentItem(0), so it did not style the first tab;
		// settextview highlights tab 0 to match the initial page.
		settextview();
		mLoadDataReceiveBroadCast = new LoadDataReceiveBroadCast();
		getActivity().registerReceiver(
				mLoadDataReceiveBroadCast,
				new IntentFilter(APPConfig.RESPONSE_TEADING_REPLACE_PAGE));
		mMarketDetailsBroadCast = new MarketDetailsBroadCast();
		getActivity().registerReceiver(
				mMarketDetailsBroadCast,
				new IntentFilter(APPConfig.MARKET_DETAILS_GO_TRADING));
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so a new listen key is requested and startWebSocket replaces any
		// socket still open.
		getListenKey();
	}

	/**
	 * 获取listenKey
	 */
	private void getListenKey() {
		// Without a stored user id, no request is made and no socket is opened.
		if (StringUtil.isNotEmpty(SharedPreferencesManager.getUserId())) {
			RequestParams rp = new RequestParams();
			rp.addQueryStringParameter("userId",
					SharedPreferencesManager.getUserId());
			rp.addQueryStringParameter("token",
					SharedPreferencesManager.getTOKEN());
			xHttp.post(API.GET_LISTEN_KET, rp, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					JSONObject json;
					try {
						json = new JSONObject(responseInfo.result);
						listenKey = json.getString("listenKey");
						// A missing listenKey field throws and is only printed; an empty one also
						// leaves the socket unstarted.
						if (StringUtil.isNotEmpty(listenKey)) {
							startWebSocket();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException e, String s) {
					Log.d("获取listenKey", "错误");
				}
			});

		}
	}

	// 连接socket
	private void startWebSocket() {
		try {
			// Destroying the previous worker first keeps a resume or a RECONNECT message from
			// leaving two sockets pushing into myHandler.
			if (mSocket != null) {
				mSocket.destroy();
			}
			// The address is the push location plus "/" plus the key; a key that makes the URI
			// invalid is only printed and no new socket is created.
			mSocket = new BijieWebSocketWorker(new URI(
					APPConfig.USER_WEBSOCKET_LOCATION + "/" + listenKey),
					new Draft_17(), myHandler);
			mSocket.connect();// 连接
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forwards to the buy and sell pages only, and needs onCreateView to have run, since those
	 * fields are set there.
	 */
	public void setIsClick(boolean isClick) {
		mFragmentBuy.setIsClick(isClick);
		mFragmentSell.setIsClick(isClick);
	}
	private int i = 0;

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs the fragment; the socket worker is handed this handler, and its constants select
	 * the cases below.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case BijieWebSocketWorker.ON_OPEN:
				Log.e("money", "余额推送OPEN");
				break;
			// Reconnects with the same listenKey; no new key is fetched here.
			case BijieWebSocketWorker.RECONNECT:
				startWebSocket();
				break;
			case BijieWebSocketWorker.ON_MESSAGE:
				String demoData = (String) msg.obj;
				Log.e("余额推送 DATA", demoData);
				try {
					JSONObject demoJson = new JSONObject(demoData);
					// outboundAccountInfo为余额推送
					if ("outboundAccountInfo".equals(demoJson.getString("e"))) {
						JSONArray bList = demoJson.getJSONArray("B");
						// Only the entry whose asset "a" is CNY is used: for
						// {"e":"outboundAccountInfo","B":[{"a":"CNY","f":"100.5"}]} the buy page
						// gets "100.5". An entry missing "a" or "f" throws and ends the loop.
						for (int i = 0; i < bList.length(); i++) {
							JSONObject jsonObj = bList.getJSONObject(i);
							if (jsonObj.getString("a").equals("CNY")) {
								String f = jsonObj.getString("f");
								mFragmentBuy.setUserMoney(f);
							}
						}
					}
					// executionReport 交易推送
					else if ("executionReport".equals(demoJson.getString("e"))) {
						// Any execution report makes both trade pages reload their assets, without
						// reading the report's fields.
						mFragmentBuy.setUserAsset();
						mFragmentSell.setUserAsset();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 产品行情
		case R.id.head_right_click:
			// Opening market details needs a chosen symbol, and the stored previous close must
			// then parse as a double.
			if (StringUtil.isNotEmpty(BaseApplication.getSymbol())) {
				MarketModel model = new MarketModel();
				model.setSymbol(BaseApplication.getSymbol());
				model.setPrevClose(Double.parseDouble(BaseApplication
						.getPrevClose()));
				Intent intent = new Intent(getActivity(),
						MarketDetailActivity.class);
				intent.putExtra("mMarketModel", model);
				startActivity(intent);
			} else {
				ToastManager.show(getActivity(), "请选择产品");
			}
			break;
		case R.id.layout_buy:// 买入
			// Tab taps restyle here directly; when the page actually changes, onPageSelected
			// applies the same styling again.
			resetlaybg();
			vp.setCurrentItem(0);
			textViews[0].setTextColor(getResources().getColor(
					R.color.text_red));
			textViews[0].setBackgroundResource(R.drawable.below_border_style);
			LinearLayouts[0].setBackgroundResource(R.color.background_color);
			break;
		case R.id.layout_sell:// 出售
			resetlaybg();
			vp.setCurrentItem(1);
			textViews[1].setTextColor(getResources().getColor(
					R.color.text_red));
			textViews[1].setBackgroundResource(R.drawable.below_border_style);
			LinearLayouts[1].setBackgroundResource(R.color.background_color);
			break;
		case R.id.layout_no_deal:// 未成交
			resetlaybg();
			vp.setCurrentItem(2);
			textViews[2].setTextColor(getResources().getColor(
					R.color.text_red));
			textViews[2].setBackgroundResource(R.drawable.below_border_style);
			LinearLayouts[2].setBackgroundResource(R.color.background_color);
			// Sends the reload broadcast even when the pager is already on this page, where
			// onPageSelected would not fire.
			getActivity().sendBroadcast(
					new Intent(APPConfig.NO_DEAL_REPLACE_PAGE));
			break;
		}
	}

	public void resetlaybg() {
		// Resets exactly three tabs, so both arrays must hold three entries.
		for (int i = 0; i < 3; i++) {
			textViews[i].setTextColor(getResources().getColor(R.color.head_text));
			textViews[i].setBackgroundResource(R.color.background_color);
			LinearLayouts[i].setBackgroundResource(R.color.background_color);
		}
	}

	public void settextview() {
		// Requires view from onCreateView; the labels are looked up once and reused by every
		// restyle.
		textViews = new TextView[3];
		textViews[0] = (TextView) view.findViewById(R.id.text_buy);
		textViews[1] = (TextView) view.findViewById(R.id.text_sell);
		textViews[2] = (TextView) view.findViewById(R.id.text_no_deal);
		textViews[0].setTextColor(getResources().getColor(R.color.text_red));
		textViews[0].setBackgroundResource(R.drawable.below_border_style);
	}

	private void initView() {
		button_head = (LinearLayout) view.findViewById(R.id.button_head);
		head_right_click = (RelativeLayout) view
				.findViewById(R.id.head_right_click);
		title = (TextView) view.findViewById(R.id.title);
		LinearLayouts = new LinearLayout[3];
		LinearLayouts[0] = (LinearLayout) view.findViewById(R.id.layout_buy);
		LinearLayouts[1] = (LinearLayout) view.findViewById(R.id.layout_sell);
		LinearLayouts[2] = (LinearLayout) view.findViewById(R.id.layout_no_deal);
		// Clicks on the three tabs and the header's right button all go to onClick, which tells
		// them apart by view id.
		LinearLayouts[0].setOnClickListener(this);
		LinearLayouts[1].setOnClickListener(this);
		LinearLayouts[2].setOnClickListener(this);
		LinearLayouts[0].setBackgroundResource(R.color.background_color);
		head_right_click.setOnClickListener(this);

	}

	/**
	 * Serves pages straight from the given list, so page count and order are the list's.
	 */
	class FragAdapter extends FragmentPagerAdapter {
		private List<Fragment> mFragments;

		public FragAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.mFragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}
	}

	/**
	 * 广播切换交易页面
	 * 
	 */
	public class LoadDataReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing status reads as 0, which selects the buy page. Status 4, and any status
			// with no tab here (3 and 5), returns before any tab is cleared.
			int status = intent.getIntExtra("status", 0);
			if (status == 4 || status >= textViews.length) {
				return;
			}
			resetlaybg();
			switch (status) {
			case 0:
				vp.setCurrentItem(0);
				textViews[0].setTextColor(getResources().getColor(
						R.color.text_red));
				// Here the bottom border goes on the tab layout rather than on its label, as the
				// other paths do.
				LinearLayouts[0]
						.setBackgroundResource(R.drawable.below_border_style);
				break;
			case 2:
				vp.setCurrentItem(2);
				textViews[2].setTextColor(getResources().getColor(
						R.color.text_red));
				LinearLayouts[2]
						.setBackgroundResource(R.drawable.below_border_style);
				break;
			case 3:
				vp.setCurrentItem(3);
				textViews[3].setTextColor(getResources().getColor(
						R.color.text_red));
				LinearLayouts[3]
						.setBackgroundResource(R.drawable.below_border_style);
				break;
			case 4:
				vp.setCurrentItem(4);
				textViews[4].setTextColor(getResources().getColor(
						R.color.text_red));
				LinearLayouts[4]
						.setBackgroundResource(R.drawable.below_border_style);
				break;
			case 5:
				vp.setCurrentItem(5);
				textViews[5].setTextColor(getResources().getColor(
						R.color.text_red));
				LinearLayouts[5]
						.setBackgroundResource(R.drawable.below_border_style);
				break;
			}
		}
	}

	public class MarketDetailsBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only "0" (buy) and "1" (sell) switch the page; any other value or a missing extra
			// leaves the pager as it is.
			String type = intent.getStringExtra("buysell");
			if ("0".equals(type)) {
				vp.setCurrentItem(0);
				resetlaybg();
				textViews[0].setTextColor(getResources().getColor(
						R.color.text_red));
				textViews[0]
						.setBackgroundResource(R.drawable.below_border_style);
				LinearLayouts[0]
						.setBackgroundResource(R.color.background_color);
			}
			if ("1".equals(type)) {
				vp.setCurrentItem(1);
				resetlaybg();
				textViews[1].setTextColor(getResources().getColor(
						R.color.text_red));
				textViews[1]
						.setBackgroundResource(R.drawable.below_border_style);
				LinearLayouts[1]
						.setBackgroundResource(R.color.background_color);
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregistering here pairs with registration in onCreateView, so each new view registers a
		// fresh pair without duplicates.
		getActivity().unregisterReceiver(mLoadDataReceiveBroadCast);
		getActivity().unregisterReceiver(mMarketDetailsBroadCast);
		// 关闭余额推送，onResume会重新获取listenKey并连接
		if (mSocket != null) {
			mSocket.destroy();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
