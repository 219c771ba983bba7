/*
 * Full-screen detail screen for one market: a header with price and percent change, a swappable
 * chart fragment and a clock corrected by server time. onCreate reads the MarketModel from the
 * intent and builds the screen only when the model is present. A price WebSocket is opened in
 * onStart and destroyed in onStop, and pushes reach onReceiveMsg on the main thread through
 * mHandler. The chart cycle is tracked in klineCycle and selectView, which are shared by onClick
 * and selectTimeListener; every change replaces the fragment and saves the choice through
 * SharedPreferencesManager.
 */
package com.elnovo.bijie.market.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.config.APPConfig;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.utils.CusHttpListener;
import com.elnovo.bijie.common.utils.DensityUtils;
import com.elnovo.bijie.common.utils.Logger;
import com.elnovo.bijie.common.view.BijieWebSocketWorker;
import com.elnovo.bijie.common.view.HbClock;
import com.elnovo.bijie.common.view.PopupWindowHelper;
import com.elnovo.bijie.http.HttpUtils;
import com.elnovo.bijie.kchart.chart.KLineFragment;
import com.elnovo.bijie.kchart.chart.TimesFragment;
import com.elnovo.bijie.kchart.chart.time.KLineFragment4Minute;
import com.elnovo.bijie.kchart.util.ConvertUtil;
import com.elnovo.bijie.kchart.util.KNumberUtil;
import com.elnovo.bijie.market.model.MarketModel;
import com.elnovo.bijie.market.views.SelectTimePopupWindow;

import java.net.URI;
import java.util.Date;

import org.java_websocket.drafts.Draft_17;
import org.json.JSONObject;

public class LandMarketDetailActivity extends BaseActivity implements
		View.OnClickListener {

	public static final String TAG = "LandMarketDetailActivity";
	/**
	 * Current chart cycle: "MINUTE", "DAY", "WEEK" or "1MINUTE" to "60MINUTE". It is null until
	 * the first selection and is compared so that re-selecting the same cycle does nothing.
	 */
	String klineCycle;
	View mSelectTimeView;
	/**
	 * The tab currently marked selected. For every N-minute cycle this is tv_select_time.
	 */
	View selectView = null;// 用户选择的view
	TextView tv_select_time, tv_1m, tv_day, tv_week;
	private TextView mChangeTextView;
	MarketModel mMarketModel;
	private boolean isIndex;
	private HbClock mDigitalClock;
	private View mBackView;
	private View KlineCycleView;
	private PopupWindowHelper helper;

	/** 刷新数据 */
	private Handler mHandler = new Handler() {
		// The Handler is created during field initialization on the main thread, so socket
		// callbacks run here on the UI thread. RECONNECT builds a fresh socket through
		// startWebSocket.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BijieWebSocketWorker.ON_MESSAGE:
				onReceiveMsg(msg.obj.toString());
				break;
			// 重新建立连接
			case BijieWebSocketWorker.RECONNECT:
				startWebSocket();
				break;
			default:
				break;
			}
		};
	};
	private BijieWebSocketWorker mPriceSocket;
	private int growColor;
	private int lowColor;
	private int commonColor;
	/**
	 * Server clock minus device clock in milliseconds; it is forced to zero when the gap is under
	 * 10 seconds.
	 */
	private long timeDifference;
	private ImageView mSelectTimeImageView;
	private TextView mPriceTextView;
	private Typeface typeface;
	private SelectTimePopupWindow mSelectTimePopupWindow;

	/**
	 * Called by the time popup, and also by initViews to apply a starting N-minute cycle from the
	 * intent.
	 */
	private SelectTimePopupWindow.SelectTimeListener selectTimeListener = new SelectTimePopupWindow.SelectTimeListener() {
		@Override
		public void setFragment(String cycleCode) {
			if (!cycleCode.equals(klineCycle)) {
				if (selectView != null) {
					selectView.setSelected(false);
				}
				klineCycle = cycleCode;
				selectView = tv_select_time;
				selectView.setSelected(true);
				// Loads the minute K-line fragment for the chosen cycle; it is not added to the
				// back stack.
				replaceFragment(getFragment4Minute(klineCycle), false);
				SharedPreferencesManager.setKlineModeChoose(klineCycle);

				// Maps the code to an index and then to a label; e.g. "15MINUTE" gives 2, then
				// "15分". An unknown code still replaces the fragment but leaves the label
				// unchanged.
				int select = -1;
				switch (klineCycle) {

				case "1MINUTE":
					select = 0;
					break;
				case "5MINUTE":
					select = 1;
					break;
				case "15MINUTE":
					select = 2;
					break;
				case "30MINUTE":
					select = 3;
					break;
				case "60MINUTE":
					select = 4;
					break;
				default:
					break;
				}

				switch (select) {
				case 0:
					tv_select_time.setText("1分");
					break;
				case 1:
					tv_select_time.setText("5分");
					break;
				case 2:
					tv_select_time.setText("15分");
					break;
				case 3:
					tv_select_time.setText("30分");
					break;
				case 4:
					tv_select_time.setText("60分");
					break;
				default:
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏
		mMarketModel = (MarketModel) getIntent()
				.getSerializableExtra("marketModel");

		if (mMarketModel != null) {
			Logger.e("landSymbol", "" + mMarketModel.getSymbol());
		}

		isIndex = getIntent().getBooleanExtra("isIndex", false);
		// Without a model no content view is set and nothing is initialized, so the screen stays
		// blank.
		if (mMarketModel != null) {
			setContentView(R.layout.land_act_productdetail);
			preInit();
			initViews();
			initName();
			init();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The socket lives only while the activity is started, paired with stopWebSocket in
		// onStop.
		startWebSocket();
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopWebSocket();
	}

	void initName() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		if (tv_title != null) {
			tv_title.setText(ConvertUtil.NVL(mMarketModel.getName(), ""));
		}

	}

	private void preInit() {
		typeface = Typeface.createFromAsset(getAssets(), "fonts/DIN1451.ttf");
	}

	private void init() {
		initColor();
		// A null close shows "--" in the commonColor.
		setPriceAndChange(mMarketModel.getClose(), mMarketModel.getPrevClose());
	}

	private void initColor() {
		growColor = getResources().getColor(R.color.color_opt_gt);
		commonColor = getResources().getColor(R.color.color_opt_ct);
		lowColor = getResources().getColor(R.color.color_opt_lt);
	}

	/**
	 * Views must be found before the cycle switch below, because performClick and setFragment
	 * immediately use tv_select_time and the fragment container.
	 */
	public void initViews() {

		mBackView = findViewById(R.id.iv_back);

		mBackView.setOnClickListener(this);
		mPriceTextView = (TextView) findViewById(R.id.tv_close);
		mChangeTextView = (TextView) findViewById(R.id.tv_change);
		mPriceTextView.setTypeface(typeface);
		mChangeTextView.setTypeface(typeface);

		tv_1m = (TextView) findViewById(R.id.tv_1m);
		tv_day = (TextView) findViewById(R.id.tv_day);
		tv_week = (TextView) findViewById(R.id.tv_week);
		tv_select_time = (TextView) findViewById(R.id.tv_select_time);
		mSelectTimeImageView = (ImageView) findViewById(R.id.iv_exchange);
		// This and mSelectTimeImageView refer to the same view, iv_exchange.
		mSelectTimeView = findViewById(R.id.iv_exchange);
		mDigitalClock = (HbClock) findViewById(R.id.digitalClock);

		mSelectTimeImageView.setImageResource(R.drawable.purchase_up);
		KlineCycleView = findViewById(R.id.KlineCycleView);
		mDigitalClock.setShowDate(true);

		tv_1m.setOnClickListener(this);
		tv_day.setOnClickListener(this);
		tv_week.setOnClickListener(this);
		tv_select_time.setOnClickListener(this);
		mSelectTimeView.setOnClickListener(this);

		mSelectTimePopupWindow = new SelectTimePopupWindow(this,
				selectTimeListener);
		
		mSelectTimePopupWindow.setBackground(R.drawable.select_time_bg_up);

		// The intent must carry a cycleCode extra, because a switch on a null String throws
		// NullPointerException. An unmatched code selects no chart.
		switch (getIntent().getStringExtra("cycleCode")) {
		case "MINUTE":
			// performClick goes through onClick, so selection, label and persistence happen the
			// same way as for a real tap.
			tv_1m.performClick();
			break;
		case "DAY":
			tv_day.performClick();
			break;
		case "WEEK":
			tv_week.performClick();
			break;
		case "1MINUTE":
			selectTimeListener.setFragment("1MINUTE");
			break;
		case "5MINUTE":
			selectTimeListener.setFragment("5MINUTE");
			break;
		case "15MINUTE":
			selectTimeListener.setFragment("15MINUTE");
			break;
		case "30MINUTE":
			selectTimeListener.setFragment("30MINUTE");
			break;
		case "60MINUTE":
			selectTimeListener.setFragment("60MINUTE");
			break;
		default:
			break;
		}
		getServerTime();
	}

	private void getServerTime() {
		HttpUtils.get("/exchange/public/serverTime", new CusHttpListener(this) {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				try {
					long serverTime = Long.parseLong(result);
					// Example: server 1,000,015,000 and device 1,000,000,000 gives 15000, which is
					// kept; a gap of 8000 is reset to 0.
					timeDifference = serverTime - (new Date()).getTime();
					// 相差不到10秒时忽略
					if (Math.abs(timeDifference) < 10 * 1000) {
						timeDifference = 0;
					}
					mDigitalClock.setTimeDifference(timeDifference);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailture(int httpCode, String msg) {
				super.onFailture(httpCode, msg);
				Logger.e("getServerTime", "fail");
			}

		});
	}

	/**
	 * 选择框触发改变图标
	 */
	private void setIndicatorIcon() {
		// Flips the arrow down on every open and registers a dismiss listener that flips it back,
		// replacing any earlier listener.
		mSelectTimeImageView.setImageResource(R.drawable.purchase_down);
		mSelectTimePopupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					// 在dismiss中恢复图标
					public void onDismiss() {
						mSelectTimeImageView
								.setImageResource(R.drawable.purchase_up);
					}
				});
	}

	/**
	 * The minute K-line fragment gets the cycle code, the model and isIndex.
	 */
	protected Fragment getFragment4Minute(String cycleCode) {

		Bundle bundle = new Bundle();
		bundle.putString("cycleCode", cycleCode);// 分钟走势
		bundle.putSerializable("marketModel", mMarketModel);
		bundle.putBoolean("isIndex", isIndex);
		bundle.putSerializable("marketModel", mMarketModel);
		KLineFragment4Minute fragment = KLineFragment4Minute.newInstance(bundle);
		return fragment;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.iv_back) {
			finish();
		} else if (id == R.id.tv_1m) {
			// Selecting minute, day or week resets the popup label to "分钟", so no N-minute label
			// is left showing.
			if (!"MINUTE".equals(klineCycle)) {
				if (selectView != null) {
					selectView.setSelected(false);
				}
				tv_select_time.setText("分钟");
				klineCycle = "MINUTE";
				selectView = view;
				selectView.setSelected(true);
				replaceFragment(getMinuteFragment(), false);
				SharedPreferencesManager.setKlineModeChoose(klineCycle);

			}
		} else if (id == R.id.tv_day) {
			if (!"DAY".equals(klineCycle)) {
				if (selectView != null) {
					selectView.setSelected(false);
				}
				tv_select_time.setText("分钟");
				klineCycle = "DAY";
				selectView = tv_day;
				selectView.setSelected(true);
				replaceFragment(getFragment(klineCycle), false);
				SharedPreferencesManager.setKlineModeChoose(klineCycle);
			}

		} else if (id == R.id.tv_week) {
			if (!"WEEK".equals(klineCycle)) {
				if (selectView != null) {
					selectView.setSelected(false);
				}
				tv_select_time.setText("分钟");
				klineCycle = "WEEK";
				selectView = tv_week;
				selectView.setSelected(true);
				replaceFragment(getFragment(klineCycle), false);
				SharedPreferencesManager.setKlineModeChoose(klineCycle);
			}

		} else if (id == R.id.tv_select_time || id == R.id.iv_exchange) {
			setIndicatorIcon();
			// The helper is created on the first open and reused. The popup is shown against
			// tv_select_time with an x offset of minus 25 dp in pixels and a y offset of 0.
			if (helper == null) {
				helper = new PopupWindowHelper(mSelectTimePopupWindow);
			}
			helper.showAsPopUp(tv_select_time,
					-1 * DensityUtils.dp2px(LandMarketDetailActivity.this, 25.0F), 0);
		}

	}

	// Fragment
	protected Fragment getFragment(String cycleCode) {

		Bundle bundle = new Bundle();
		bundle.putString("cycleCode", cycleCode);// 日K,周K
		bundle.putSerializable("marketModel", mMarketModel);
		bundle.putBoolean("isIndex", isIndex);
		bundle.putSerializable("marketModel", mMarketModel);

		KLineFragment fragment = KLineFragment.newInstance(bundle);
		return fragment;
	}

	// TimesFragment
	protected Fragment getMinuteFragment() {
		Bundle bundle = new Bundle();
        bundle.putString("symbol",mMarketModel.getSymbol());
        if(mMarketModel.getClose() != null){
            bundle.putString("close",mMarketModel.getClose());
        }else{
            bundle.putString("close",""+mMarketModel.getPrevClose());
        }
        bundle.putString("prevClose",""+mMarketModel.getPrevClose());
        bundle.putString("open", mMarketModel.getOpen());
		bundle.putBoolean("isIndex",isIndex);

		bundle.putSerializable("marketModel", mMarketModel);

        TimesFragment fragment = TimesFragment.newInstance(bundle);
		return fragment;
	}

	/**
	 * All callers pass false, so chart switches never add back-stack entries and Back leaves the
	 * activity.
	 */
	protected void replaceFragment(Fragment fragment, boolean addToBackStack) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.fragment_container, fragment);
		if (addToBackStack) {
			transaction.addToBackStack(null);
		}
		transaction.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	// 开始请求
	private void startWebSocket() {
		try {
			// The previous socket is destroyed first, so reconnects through RECONNECT never leave
			// two open.
			if (mPriceSocket != null)
				mPriceSocket.destroy();
			// Connects to the index stream; any failure, such as a malformed URI, is only printed.
			mPriceSocket = new BijieWebSocketWorker(new URI(
					APPConfig.INDEX_WEBSOCKET_LOCATION + "/!index"),
					new Draft_17(), mHandler);
			mPriceSocket.connect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopWebSocket() {
		if (mPriceSocket != null) {
			mPriceSocket.destroy();
			// Clearing the field makes a later stop a no-op and stops startWebSocket from
			// destroying the socket twice.
			mPriceSocket = null;
		}
	}

	/** 接收推送价格 */
	private void onReceiveMsg(String priceMsg) {
		Logger.e("onPriceMsg", priceMsg + "");
		try {
			JSONObject msgObj = new JSONObject(priceMsg);
			// Expects {"k":{"I":…,"c":…}}. Missing keys throw JSONException, which is caught and
			// logged, and only a matching index id updates the screen.
			JSONObject jsonObj = msgObj.getJSONObject("k");

			if (jsonObj.getString("I").equals(mMarketModel.getIndexId())) {
				// Also written into the model, so fragments built later by getMinuteFragment start
				// from the pushed close.
				mMarketModel.setClose(jsonObj.getString("c"));
				double close = jsonObj.getDouble("c");
				double prevClose = mMarketModel.getPrevClose();
				setPriceAndChange(close + "", prevClose);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("onReceiveMsg", "Exception");
		}

	}

	private void setPriceAndChange(String closeStr, double prevClose) {
		if (closeStr == null) {
			mPriceTextView.setTextColor(commonColor);
			mChangeTextView.setTextColor(commonColor);
			mPriceTextView.setText("--");
			mChangeTextView.setText("--");
		} else {
			double close = Double.parseDouble(closeStr);
			// Example: close 10.5 and prevClose 10 gives 5.0, shown with a "+" prefix and "%".
			// Negatives carry their own minus sign and zero gets no prefix. A prevClose of 0 makes
			// the double division yield Infinity or NaN.
			double change = ((close - prevClose) / prevClose) * 100;
			String changeStr = KNumberUtil.beautifulDouble(change);
			if (change > 0)
				changeStr = "+" + changeStr + "%";
			else
				changeStr = "" + changeStr + "%";
			mPriceTextView.setText(KNumberUtil.beautifulDouble(close));
			mChangeTextView.setText(changeStr);
			// Color rule: above prevClose uses growColor, equal uses commonColor and below uses
			// lowColor.
			if (close > prevClose) {
				mPriceTextView.setTextColor(growColor);
				mChangeTextView.setTextColor(growColor);
			} else if (close == prevClose) {
				mPriceTextView.setTextColor(commonColor);
				mChangeTextView.setTextColor(commonColor);
			} else {
				mPriceTextView.setTextColor(lowColor);
				mChangeTextView.setTextColor(lowColor);
			}
		}
	}

}
