/*
 * Shows the live quote page for one stock or index, which arrives as the serializable extra
 * "mMarketModel", and lets the user switch chart periods, open detail popups, toggle the watch
 * list and hand off to buy or sell. getData (on every start and from a 5 s timer) and refresh
 * (from the refresh button) fetch a quote list and keep its first entry in mMarketModel. They then
 * redraw through initDatas for a stock or initIndexs for an index, depending on whether the index
 * id is empty. The period tabs, the minute popup and onResume all funnel into replaceFragment and
 * persist the choice with SharedPreferencesManager, so the next resume restores it. Shared state
 * in fields (mMarketModel, klineCycle, selectView, color, status, refresh) ties these paths
 * together, and onCreate must fill mMarketModel before init runs.
 */
package com.elnovo.bijie.market.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.BaseApplication;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.APPConfig;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.common.utils.ConfigUtils;
import com.elnovo.bijie.common.utils.CusHttpListener;
import com.elnovo.bijie.common.utils.DensityUtils;
import com.elnovo.bijie.common.utils.Logger;
import com.elnovo.bijie.common.utils.OptionalUtils;
import com.elnovo.bijie.common.utils.TenThousandUtils;
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.common.view.CustomWebView;
import com.elnovo.bijie.common.view.MarketScrollView;
import com.elnovo.bijie.common.view.PopupWindowHelper;
import com.elnovo.bijie.http.HttpUtils;
import com.elnovo.bijie.kchart.chart.KLineFragment;
import com.elnovo.bijie.kchart.chart.TimesFragment;
import com.elnovo.bijie.kchart.chart.time.KLineFragment4Minute;
import com.elnovo.bijie.market.model.MarketModel;
import com.elnovo.bijie.market.model.MarketRoot;
import com.elnovo.bijie.market.views.SelectTimePopupWindow;
import com.elnovo.bijie.user.ui.LoginActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Every view registers `this` as its click listener, so the BaseActivity type must be a
 * View.OnClickListener and all taps arrive in onClick below.
 */
public class MarketDetailActivity extends BaseActivity {
	private LinearLayout ll_bottom;
	private LinearLayout linear_f10, title_status;
	private LinearLayout buy_button, sell_button;
	private ImageView refresh_img, refresh_ioc, arrow_detail;
	private TextView open, prevClose, change, change_amount, gradient, state, time, volume, pro_close, zs, jinkai,
			chengjiao, change_amount_;
	private View refresh_but, search_but;
	private RelativeLayout img_pull, mRelaClick;
	private View mBackView;
	private TextView mCodeTextView, mNameTextView;
	private CustomWebView detail_webview;
	private MarketScrollView mScrollView;
	private MarketRoot marketRoot;
	private Typeface typeFace, typeFace_all;
	private AnimationDrawable mLoadingAinm;
	private ImageView mOptionalImageView;
	ImageView mSelectTimeImageView;
	private TextView mOptionalTextView;
	TextView tv_1m, tv_day, tv_week, tv_select_time;
	private View mOptionalView;
	View iv_full, mSelectTimeView;

	/**
	 * Header color string picked by initDatas or initIndexs and handed to the landscape chart. It
	 * stays null until the first quote is drawn.
	 */
	String color;
	/**
	 * 0 while no detail popup is open and 1 while one is shown. Set by the mRelaClick and img_pull
	 * taps and reset by each popup's dismiss listener.
	 */
	private int status = 0;// 隐藏
	/**
	 * Comes from the intent, then is replaced by the first entry of each quote response and by a
	 * search result. Most methods dereference it without a null check.
	 */
	private MarketModel mMarketModel = null;
	private Timer mTimer;
	private TimerTask mTimerTask;
	private boolean isOptional;
	/**
	 * Time of the last accepted watch-list tap, used for the one-second debounce in onClick.
	 */
	private long lastOptionalClickTime;
	private PopupWindowHelper popupWindowHelper;
	private SelectTimePopupWindow mSelectTimePopupWindow;
	private IndicatorsPopupwindow mIndicatorsPopupwindow;
	private IndexDatailPopupwindow mIndexDatailPopupwindow;
	/**
	 * The period tab currently marked selected. It holds mSelectTimeView (the container) for the
	 * 1/5/15/30/60-minute cycles and the tab TextView otherwise.
	 */
	View selectView = null;
	/**
	 * Flips between 0 and 1 to choose whether the loading animation or the static refresh icon is
	 * visible.
	 */
	private int refresh = 0;
	/**
	 * Current period code ("MINUTE", "DAY", "WEEK" or "1MINUTE" to "60MINUTE"). It is null until a
	 * tab is chosen and is saved on every change.
	 */
	String klineCycle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_market_detail);
		// prepare must run first: initView only finds views, but init reads mMarketModel in
		// initWebView and initOptional.
		prepare();
		initView();
		initListener();
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every return to the foreground as well as the first show, so the header is
		// refetched each time.
		getData();
	}

	@Override
	protected void onResume() {
		// Rebuilds the chart fragment from the saved period on every resume, not only after
		// creation.
		showLastChooseKlineFragment();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the background TimerTask so it no longer posts getData to a destroyed activity.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	private void prepare() {
		// No null check: initWebView, initOptional and both fetch methods call getIndexId on this
		// value.
		mMarketModel = (MarketModel) getIntent().getSerializableExtra("mMarketModel");
		typeFace = Typeface.createFromAsset(getAssets(), "fonts/DIN1451EngNeu.otf");
		typeFace_all = Typeface.createFromAsset(getAssets(), "fonts/DIN1451.ttf");
	}

	private void initView() {
		title_status = (LinearLayout) findViewById(R.id.title_status);
		mBackView = findViewById(R.id.v_back);
		mNameTextView = (TextView) findViewById(R.id.tv_name);
		mCodeTextView = (TextView) findViewById(R.id.tv_code);
		state = (TextView) findViewById(R.id.state);
		time = (TextView) findViewById(R.id.time);
		refresh_but = findViewById(R.id.refresh_but);
		refresh_img = (ImageView) findViewById(R.id.refresh_img);
		refresh_ioc = (ImageView) findViewById(R.id.refresh_ioc);
		search_but = findViewById(R.id.search_but);
		jinkai = (TextView) findViewById(R.id.jinkai);
		chengjiao = (TextView) findViewById(R.id.chengjiao);
		zs = (TextView) findViewById(R.id.zs);
		change_amount_ = (TextView) findViewById(R.id.change_amount_);
		mRelaClick = (RelativeLayout) findViewById(R.id.mRelaClick);
		pro_close = (TextView) findViewById(R.id.pro_close);
		prevClose = (TextView) findViewById(R.id.prevClose);
		open = (TextView) findViewById(R.id.open);
		gradient = (TextView) findViewById(R.id.gradient);
		volume = (TextView) findViewById(R.id.volume);
		change = (TextView) findViewById(R.id.change);
		change_amount = (TextView) findViewById(R.id.change_amount);
		img_pull = (RelativeLayout) findViewById(R.id.img_pull);
		arrow_detail = (ImageView) findViewById(R.id.arrow_detail);
		mScrollView = (MarketScrollView) findViewById(R.id.scrollView);
		detail_webview = (CustomWebView) findViewById(R.id.detail_webview);
		buy_button = (LinearLayout) findViewById(R.id.buy_button);
		sell_button = (LinearLayout) findViewById(R.id.sell_button);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		linear_f10 = (LinearLayout) findViewById(R.id.linear_f10);
		mOptionalView = findViewById(R.id.ll_optional);
		mOptionalImageView = (ImageView) findViewById(R.id.iv_optional);
		mOptionalTextView = (TextView) findViewById(R.id.tv_optional);
		tv_1m = (TextView) findViewById(R.id.tv_1m);
		tv_day = (TextView) findViewById(R.id.tv_day);
		tv_week = (TextView) findViewById(R.id.tv_week);
		tv_select_time = (TextView) findViewById(R.id.tv_select_time);
		iv_full = findViewById(R.id.iv_full);
		mSelectTimeImageView = (ImageView) findViewById(R.id.iv_exchange);
		mSelectTimeView = findViewById(R.id.ll_select_time);
		refresh_img.setBackgroundResource(R.drawable.market_loading);
		// The drawable is read back as an AnimationDrawable, so market_loading has to be an
		// animation-list resource or this cast fails.
		mLoadingAinm = (AnimationDrawable) refresh_img.getBackground();
		// Starting from a posted Runnable makes the animation begin after onCreate returns and the
		// view is attached.
		refresh_img.post(new Runnable() {
			@Override
			public void run() {
				mLoadingAinm.start();
			}
		});
	}

	private void initListener() {
		mBackView.setOnClickListener(this);
		buy_button.setOnClickListener(this);
		sell_button.setOnClickListener(this);
		mOptionalView.setOnClickListener(this);
		img_pull.setOnClickListener(this);
		refresh_but.setOnClickListener(this);
		search_but.setOnClickListener(this);
		mRelaClick.setOnClickListener(this);
		tv_1m.setOnClickListener(this);
		tv_day.setOnClickListener(this);
		tv_week.setOnClickListener(this);
		tv_select_time.setOnClickListener(this);
		iv_full.setOnClickListener(this);
		// Every listener is this activity, so each view id must have a case in onClick or the tap
		// falls into the default and does nothing.
		mSelectTimeImageView.setOnClickListener(this);
	}

	private void init() {
		setTypeface();
		initSelectTimeWindow();
		initTimer();
		initWebView();
		initOptional();
	}

	private void setTypeface() {
		pro_close.setTypeface(typeFace);
		open.setTypeface(typeFace_all);
		volume.setTypeface(typeFace_all);
		change.setTypeface(typeFace_all);
		prevClose.setTypeface(typeFace_all);
		change_amount.setTypeface(typeFace_all);
		gradient.setTypeface(typeFace_all);
		mCodeTextView.setTypeface(typeFace_all);
	}

	private void initSelectTimeWindow() {
        // Created once and reused for both the label tap and the arrow tap; picking a cycle calls
        // selectTimeListener.setFragment.
        mSelectTimePopupWindow = new SelectTimePopupWindow(this, selectTimeListener);
    }

	// 切换周期回调
    private SelectTimePopupWindow.SelectTimeListener selectTimeListener = new SelectTimePopupWindow.SelectTimeListener() {
        @Override
        public void setFragment(String cycleCode) {
            //移除之前选定的fragment
            if (selectView != null) {
                // Deselects the previous tab first, so exactly one period view stays selected.
                selectView.setSelected(false);
            }
            klineCycle = cycleCode;
            //设置要显示的fragment
            selectView = mSelectTimeView;
            selectView.setSelected(true);
            // Minute cycles always use KLineFragment4Minute with the chosen code, and the code is
            // persisted so showLastChooseKlineFragment can replay it.
            replaceFragment(getFragment4Minute(klineCycle), false);
            setTimeTextBold();
            SharedPreferencesManager.setKlineModeChoose(klineCycle);
            // The code is first mapped to an index, then the index to a label. For example
            // "15MINUTE" gives index 2 and the label "15分". An unknown code still swaps the
            // fragment but leaves the label unchanged.
            int index = -1;
            switch (cycleCode) {
                case "1MINUTE":
                    index = 0;
                    break;
                case "5MINUTE":
                    index = 1;
                    break;
                case "15MINUTE":
                    index = 2;
                    break;
                case "30MINUTE":
                    index = 3;
                    break;
                case "60MINUTE":
                    index = 4;
                    break;
                default:
                    break;
            }
            switch (index) {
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
    };

	private void initWebView() {
		// Only items without an index id get the web page, built as server location + detail path
		// + symbol. For an index the web view keeps whatever it last loaded.
		if (!StringUtil.isNotEmpty(mMarketModel.getIndexId())) {
			Logger.e("行情详情webView地址", APPConfig.SERVER_LOCATION + API.MARTET_DETAIL + mMarketModel.getSymbol());
			detail_webview.loadUrl(APPConfig.SERVER_LOCATION + API.MARTET_DETAIL + mMarketModel.getSymbol());
		}
	}

	/**
	 * 定时拉去数据
	 */
	private void initTimer() {
		mTimer = new Timer();
		// Runs on the Timer's own thread every 5 s after a first delay of 5 s. Whether a request
		// goes out is decided by ConfigUtils.doRefresh with the application's time difference; the
		// request is sent from the UI thread. The timer is cancelled in onDestroy.
		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				// runOnUiThread is needed because this callback runs on the Timer's worker thread,
				// while getData and its views belong to the UI thread.
				if (ConfigUtils.doRefresh(BaseApplication.getTimeDifference())) {
					// 断网提示只能在主线程弹出
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getData();
						}
					});
				}
			}
		};
		mTimer.schedule(mTimerTask, 5 * 1000, 5 * 1000);
	}

	private void initOptional() {
		// Cached so onClick can choose between add and delete. It is re-read from OptionalUtils
		// only after a successful server reply.
		isOptional = OptionalUtils.isOptional(mMarketModel);
		if (isOptional) {
			mOptionalImageView.setImageResource(R.drawable.minus_detail);
			mOptionalTextView.setText("删自选");
		} else {
			mOptionalImageView.setImageResource(R.drawable.plus_detail);
			mOptionalTextView.setText("加自选");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 切换周期布局
			case R.id.tv_1m://分钟
				// The three tab cases share one sequence: clear the old selection, reset the
				// minute label to "分钟", set the cycle, mark this tab, swap the fragment, bold the
				// label, save the choice.
				if (selectView != null) {
                    selectView.setSelected(false);
                }
				tv_select_time.setText("分钟");
				klineCycle = "MINUTE";
				selectView = tv_1m;
				selectView.setSelected(true);
				// The intraday tab uses TimesFragment, which receives no cycle code; klineCycle
				// "MINUTE" is only saved and passed to the landscape screen.
				replaceFragment(getMinuteFragment(), false);
				setTimeTextBold();
				SharedPreferencesManager.setKlineModeChoose(klineCycle);
				break;
			case R.id.tv_day://日K
				if (selectView != null) {
                    selectView.setSelected(false);
                }
				tv_select_time.setText("分钟");
				klineCycle = "DAY";
				selectView = tv_day;
				selectView.setSelected(true);
				// Day and week both use KLineFragment and differ only by the cycleCode in its
				// bundle.
				replaceFragment(getFragment(klineCycle), false);
				setTimeTextBold();
				SharedPreferencesManager.setKlineModeChoose(klineCycle);
				break;
			case R.id.tv_week://周K
				if (selectView != null) {
                    selectView.setSelected(false);
                }
				tv_select_time.setText("分钟");
				klineCycle = "WEEK";
				selectView = tv_week;
				selectView.setSelected(true);
				replaceFragment(getFragment(klineCycle), false);
				setTimeTextBold();
				SharedPreferencesManager.setKlineModeChoose(klineCycle);
				break;
			case R.id.tv_select_time://选择分钟K
				// Swaps the arrow to the up icon and installs a dismiss listener that puts it back
				// before the popup is shown.
				setIndicatorIcon();
				mSelectTimePopupWindow.showAsDropDown(tv_select_time);
				break;
			case R.id.iv_exchange:
				setIndicatorIcon();
				// The helper is built lazily on the first arrow tap and reused. It shows the same
				// popup under the label, offset 2 dp downward.
				if (popupWindowHelper == null) {
					popupWindowHelper = new PopupWindowHelper(mSelectTimePopupWindow);
				}
				popupWindowHelper.showAsDropDown(tv_select_time, 0, DensityUtils.dp2px(this, 2f));
				break;
			case R.id.v_back: // 返回
				finish();
				break;
			case R.id.iv_full: // 全屏
				startLandAct();
				break;
			case R.id.refresh_but:
				// The state label is hidden and the time text becomes "刷新成功" plus the current
				// time, before any response arrives.
				state.setVisibility(View.GONE);
				SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
				Date date = new Date(System.currentTimeMillis());
				String new_date = format.format(date);
				time.setText("刷新成功 " + new_date);
				// Flips the indicator once here, and refresh flips it again when the request ends.
				// Starting from 0: this tap shows the animation and sets 1, then the reply hides
				// it and sets 0.
				if (refresh == 0) {
					refresh_img.setVisibility(View.VISIBLE);
					refresh_ioc.setVisibility(View.GONE);
					refresh = 1;
				} else {
					refresh_img.setVisibility(View.GONE);
					refresh_ioc.setVisibility(View.VISIBLE);
					refresh = 0;
				}
				refresh();
				break;
			case R.id.search_but:
				Intent intent = new Intent();
				intent.setClass(this, SearchActivity.class);
				// Request code 100, but onActivityResult does not check it; any result that
				// carries data reloads the page.
				startActivityForResult(intent, 100);
				break;
			case R.id.mRelaClick:
				// A new popup is built on each opening: the index detail popup for an index, the
				// indicators popup for a stock. Its dismiss listener restores alpha 1, status 0
				// and the down arrow.
				if (status == 0) {
					if (StringUtil.isNotEmpty(mMarketModel.getIndexId())) {
						mIndexDatailPopupwindow = new IndexDatailPopupwindow(MarketDetailActivity.this,
								mMarketModel);
						mIndexDatailPopupwindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
						mIndexDatailPopupwindow.showAsDropDown(title_status);
						mIndexDatailPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

							@Override
							public void onDismiss() {
								setBackgroundAlpha(MarketDetailActivity.this, 1f);
								status = 0;
								arrow_detail.setBackgroundResource(R.drawable.white_down);
							}
						});
					} else {
						mIndicatorsPopupwindow = new IndicatorsPopupwindow(MarketDetailActivity.this, mMarketModel);
						mIndicatorsPopupwindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
						mIndicatorsPopupwindow.showAsDropDown(title_status);
						mIndicatorsPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

							@Override
							public void onDismiss() {
								setBackgroundAlpha(MarketDetailActivity.this, 1f);
								status = 0;
								arrow_detail.setBackgroundResource(R.drawable.white_down);
							}
						});

					}
					arrow_detail.setBackgroundResource(R.drawable.white_up);
					status = 1;
				} else {
					// When status is 1, every popup created so far is dismissed, which also fires
					// its dismiss listener.
					if (mIndexDatailPopupwindow != null) {
						mIndexDatailPopupwindow.dismiss();
					}
					if (mIndicatorsPopupwindow != null) {
						mIndicatorsPopupwindow.dismiss();
					}

					arrow_detail.setBackgroundResource(R.drawable.white_down);
					status = 0;
				}
				break;
			case R.id.img_pull:
				// Same open and close behavior as the mRelaClick case, so both views act as one
				// toggle sharing status.
				if (status == 0) {
					if (StringUtil.isNotEmpty(mMarketModel.getIndexId())) {
						mIndexDatailPopupwindow = new IndexDatailPopupwindow(MarketDetailActivity.this,
								mMarketModel);
						mIndexDatailPopupwindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
						mIndexDatailPopupwindow.showAsDropDown(title_status);
						mIndexDatailPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

							@Override
							public void onDismiss() {
								setBackgroundAlpha(MarketDetailActivity.this, 1f);
								status = 0;
								arrow_detail.setBackgroundResource(R.drawable.white_down);
							}
						});
					} else {
						mIndicatorsPopupwindow = new IndicatorsPopupwindow(MarketDetailActivity.this, mMarketModel);
						mIndicatorsPopupwindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
						mIndicatorsPopupwindow.showAsDropDown(title_status);
						mIndicatorsPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

							@Override
							public void onDismiss() {
								setBackgroundAlpha(MarketDetailActivity.this, 1f);
								status = 0;
								arrow_detail.setBackgroundResource(R.drawable.white_down);
							}
						});

					}
					arrow_detail.setBackgroundResource(R.drawable.white_up);
					status = 1;
				} else {
					if (mIndexDatailPopupwindow != null) {
						mIndexDatailPopupwindow.dismiss();
					}
					if (mIndicatorsPopupwindow != null) {
						mIndicatorsPopupwindow.dismiss();
					}

					arrow_detail.setBackgroundResource(R.drawable.white_down);
					status = 0;
				}
				break;
			case R.id.buy_button: // 买入
				// An empty user id counts as logged out and opens the login screen instead of
				// trading.
				if (StringUtil.isEmpty(SharedPreferencesManager.getUserId())) {
					startActivity(new Intent(MarketDetailActivity.this, LoginActivity.class));
				} else {
					// Symbol and previous close are stored on BaseApplication before the
					// broadcasts, so the receiving screens can read them. buysell is "0" here and
					// "1" for sell.
					BaseApplication.setSymbol(mMarketModel.getSymbol());
					BaseApplication.setPrevClose(mMarketModel.getPrevClose() + "");
					finish();
					sendBroadcast(new Intent(APPConfig.RESPONSE_HOME_REPLACE_PAGE));
					Intent tradeIntent = new Intent(APPConfig.MARKET_DETAILS_GO_TRADING);
					tradeIntent.putExtra("buysell", "0");
					sendBroadcast(tradeIntent);
					sendBroadcast(new Intent(APPConfig.MARKET_DETAILS_GO_TRADING_DATA));
				}
				break;
			case R.id.sell_button: // 卖出
				if (StringUtil.isEmpty(SharedPreferencesManager.getUserId())) {
					startActivity(new Intent(MarketDetailActivity.this, LoginActivity.class));
				} else {
					BaseApplication.setSymbol(mMarketModel.getSymbol());
					BaseApplication.setPrevClose(mMarketModel.getPrevClose() + "");
					finish();
					sendBroadcast(new Intent(APPConfig.RESPONSE_HOME_REPLACE_PAGE));
					Intent tradeIntent = new Intent(APPConfig.MARKET_DETAILS_GO_TRADING);
					tradeIntent.putExtra("buysell", "1");
					sendBroadcast(tradeIntent);
					sendBroadcast(new Intent(APPConfig.MARKET_DETAILS_GO_TRADING_DATA));
				}
				break;
			case R.id.ll_optional: // 自选
				// Taps within 1000 ms of the last accepted one are ignored. The timestamp is
				// updated before the login check, so a tap that opens login also starts the
				// window.
				if (System.currentTimeMillis() - lastOptionalClickTime > 1000) {
					lastOptionalClickTime = System.currentTimeMillis();
					if (StringUtil.isEmpty(SharedPreferencesManager.getUserId())) {
						startActivity(new Intent(this, LoginActivity.class));
					} else {
						if (!isOptional) {
							addOptional();
						} else {
							deleteOptional();
						}
					}
				}
				break;
			default:
				break;
		}
	}

	// 分时图
	protected Fragment getMinuteFragment() {
		Bundle bundle = new Bundle();
		bundle.putString("symbol", mMarketModel.getSymbol());
		// A null close falls back to the previous close as text. For example, a previous close of
		// 12.5 gives "12.5".
		if (mMarketModel.getClose() != null) {
			bundle.putString("close", mMarketModel.getClose());
		} else {
			bundle.putString("close", mMarketModel.getPrevClose() + "");
		}
		bundle.putString("prevClose", mMarketModel.getPrevClose() + "");
		// isIndex is true exactly when the index id is non-empty, the same test used for the web
		// page and the redraw choice.
		bundle.putBoolean("isIndex", StringUtil.isNotEmpty(mMarketModel.getIndexId()));
		bundle.putSerializable("marketModel", mMarketModel);
		TimesFragment fragment = TimesFragment.newInstance(bundle);
		return fragment;
	}

	// 日K、周K的切换
	protected Fragment getFragment(String cycleCode) {
		Bundle bundle = new Bundle();
		// Carries the period code plus the model. The same isIndex rule decides index handling in
		// the chart.
		bundle.putString("cycleCode", cycleCode);
		bundle.putSerializable("marketModel", mMarketModel);
		bundle.putBoolean("isIndex", StringUtil.isNotEmpty(mMarketModel.getIndexId()));
		bundle.putSerializable("marketModel", mMarketModel);
		KLineFragment fragment = KLineFragment.newInstance(bundle);
		return fragment;
	}

	// 分钟线的切换
	protected Fragment getFragment4Minute(String cycleCode) {
		Bundle bundle = new Bundle();
		// Same bundle keys as getFragment, but the instance is a KLineFragment4Minute.
		bundle.putString("cycleCode", cycleCode);
		bundle.putSerializable("marketModel", mMarketModel);
		bundle.putBoolean("isIndex", StringUtil.isNotEmpty(mMarketModel.getIndexId()));
		bundle.putSerializable("marketModel", mMarketModel);
		KLineFragment4Minute fragment = KLineFragment4Minute.newInstance(bundle);
		return fragment;
	}

	/**
	 * Replaces whatever sits in fragment_container. Every call here passes false, so period
	 * switches never add back-stack entries.
	 */
	protected void replaceFragment(Fragment fragment, boolean addToBackStack) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_container, fragment);
		if (addToBackStack) {
			transaction.addToBackStack(null);
		}
		transaction.commit();
	}

	/**
	 * 启动全屏K线
	 */
	public void startLandAct() {
		// The period and color are passed as they stand, so either can be null if no tab was
		// chosen or no quote was drawn yet.
		Intent intent = new Intent(this, LandMarketDetailActivity.class);
		intent.putExtra("marketModel", mMarketModel);
		intent.putExtra("cycleCode", klineCycle);
		intent.putExtra("color", color);
		intent.putExtra("isIndex", StringUtil.isNotEmpty(mMarketModel.getIndexId()));
		startActivity(intent);
	}

	/**
	 * 显示上次选择的K线
	 */
	private void showLastChooseKlineFragment() {
		// 数据缺失时不加载K线
		if (mMarketModel != null && mMarketModel.getPrevClose() != 0) {
			// The three tab codes go through performClick, so onClick runs its full path. The
			// minute codes call the popup listener directly. An unrecognized saved value loads no
			// chart.
			switch (SharedPreferencesManager.getKlineModeChoose()) {
				//分钟
				case "MINUTE":
					tv_1m.performClick();
					break;
				//日
				case "DAY":
					tv_day.performClick();
					break;
				//周
				case "WEEK":
					tv_week.performClick();
					break;
				//1
				case "1MINUTE":
					selectTimeListener.setFragment("1MINUTE");
					break;
				//5
				case "5MINUTE":
					selectTimeListener.setFragment("5MINUTE");
					break;
				//15
				case "15MINUTE":
					selectTimeListener.setFragment("15MINUTE");
					break;
				//30
				case "30MINUTE":
					selectTimeListener.setFragment("30MINUTE");
					break;
				//60
				case "60MINUTE":
					selectTimeListener.setFragment("60MINUTE");
					break;
				default:
					break;
			}
		}
	}

	private void setIndicatorIcon(){
		// The dismiss listener is reinstalled on each show, so only the latest one is attached to
		// the popup.
		mSelectTimeImageView.setImageResource(R.drawable.purchase_up);
		mSelectTimePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mSelectTimeImageView.setImageResource(R.drawable.purchase_down);
			}
		});
	}

	private void setTimeTextBold(){
		// All four labels are cleared before one is bolded, so at most one label is bold at a
		// time.
		tv_1m.getPaint().setFakeBoldText(false);
		tv_day.getPaint().setFakeBoldText(false);
		tv_week.getPaint().setFakeBoldText(false);
		tv_select_time.getPaint().setFakeBoldText(false);
		// The minute container is not a TextView, so its label is bolded instead. Any other
		// selectView is cast to TextView, which holds because only the three tabs are assigned
		// otherwise. selectView must be non-null here.
		if (selectView == mSelectTimeView) {
			tv_select_time.getPaint().setFakeBoldText(true);
		} else {
			((TextView) selectView).getPaint().setFakeBoldText(true);
		}
	}

	/**
	 * 添加自选
	 */
	private void addOptional() {
		// Posts user id, token and symbol. On "success" true it updates the local list through
		// OptionalUtils, flips the button to delete, and re-reads isOptional from that list. On
		// false it shows the server's "msg".
		Logger.e("addOptionalParams",
				"userId = " + SharedPreferencesManager.getUserId() + "   symbol = " + mMarketModel.getSymbol());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", SharedPreferencesManager.getUserId());
		params.put("token", SharedPreferencesManager.getTOKEN());
		params.put("symbol", mMarketModel.getSymbol());
		HttpUtils.post(API.AddPortfolios, params, new CusHttpListener(MarketDetailActivity.this) {

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				try {
					Logger.e("addRes", result + "");
					JSONObject obj = new JSONObject(result);
					boolean status = obj.getBoolean("success");
					if (status) {
						OptionalUtils.addOptional(mMarketModel);
						ToastManager.show(MarketDetailActivity.this, "已添加自选");
						mOptionalImageView.setImageResource(R.drawable.minus_detail);
						mOptionalTextView.setText("删自选");
						isOptional = OptionalUtils.isOptional(mMarketModel);
					} else {
						ToastManager.show(MarketDetailActivity.this, obj.getString("msg") + "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailture(int httpCode, String msg) {
				super.onFailture(httpCode, msg);
				Logger.e("addOptional", "fail" + "   " + httpCode);
			}
		});
	}

	/**
	 * 删除自选
	 */
	private void deleteOptional() {
		// Mirror of addOptional against the delete endpoint: on success the local list entry is
		// removed and the button returns to add.
		Logger.e("addOptionalParams",
				"userId = " + SharedPreferencesManager.getUserId() + "   symbol = " + mMarketModel.getSymbol());
		HashMap<String, String> params = new HashMap<>();
		params.put("userId", SharedPreferencesManager.getUserId());
		params.put("token", SharedPreferencesManager.getTOKEN());
		params.put("symbol", mMarketModel.getSymbol());
		HttpUtils.post(API.DeletePortfolios, params, new CusHttpListener(MarketDetailActivity.this) {

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				try {
					Logger.e("addRes", result + "");
					JSONObject obj = new JSONObject(result);
					boolean status = obj.getBoolean("success");
					if (status) {
						OptionalUtils.deleteOptional(mMarketModel);
						ToastManager.show(MarketDetailActivity.this, "已删除自选");
						mOptionalImageView.setImageResource(R.drawable.plus_detail);
						mOptionalTextView.setText("加自选");
						isOptional = OptionalUtils.isOptional(mMarketModel);
					} else {
						ToastManager.show(MarketDetailActivity.this, obj.getString("msg") + "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailture(int httpCode, String msg) {
				super.onFailture(httpCode, msg);
				Logger.e("DeleteFail", "fail" + "   " + httpCode);
			}
		});
	}

	/**
	 * An alpha of exactly 1 clears FLAG_DIM_BEHIND and any other value sets it. For example, 0.5f
	 * adds the flag. setAttributes is needed because changing lp alone does not reach the window.
	 */
	public static void setBackgroundAlpha(Activity activity, float bgAlpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		if (bgAlpha == 1) {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} else {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		activity.getWindow().setAttributes(lp);
	}

	private void refresh() {
		String url = "";
		// Same URL rule as getData: the index id when present, otherwise the symbol.
		if (StringUtil.isNotEmpty(mMarketModel.getIndexId())) {
			url = API.RAISE_LIST + "?indexId=" + mMarketModel.getIndexId();
		} else {
			url = API.RAISE_LIST + "?symbol=" + mMarketModel.getSymbol();
		}
		HttpUtils.get(url, new CusHttpListener(MarketDetailActivity.this) {

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Logger.e("refresh", result);
				// The parsed root is kept in marketRoot. Unlike getData, the reply is applied
				// without checking that the item is still the one requested.
				marketRoot = JSON.parseObject(result, MarketRoot.class);
				if (marketRoot != null) {
					if (marketRoot.getData() != null && marketRoot.getData().size() > 0) {
						mMarketModel = marketRoot.getData().get(0);
						if (StringUtil.isNotEmpty(mMarketModel.getIndexId())) {
							initIndexs();
						} else {
							initDatas();
						}
					}

					// This second flip only happens when the body parsed to a non-null root, and
					// the failure path below flips as well.
					if (refresh == 0) {
						refresh_img.setVisibility(View.VISIBLE);
						refresh_ioc.setVisibility(View.GONE);
						refresh = 1;
					} else {
						refresh_img.setVisibility(View.GONE);
						refresh_ioc.setVisibility(View.VISIBLE);
						refresh = 0;
					}
				}
			}

			@Override
			public void onFailture(int httpCode, String msg) {
				super.onFailture(httpCode, msg);
				Logger.e("refresh", "fail");
				if (refresh == 0) {
					refresh_img.setVisibility(View.VISIBLE);
					refresh_ioc.setVisibility(View.GONE);
					refresh = 1;
				} else {
					refresh_img.setVisibility(View.GONE);
					refresh_ioc.setVisibility(View.VISIBLE);
					refresh = 0;
				}
			}
		});
	}

	/**
	 * Requests the quote list by index id or by symbol and keeps only its first entry. An empty
	 * list or body leaves the current model and views unchanged, and so does a reply that comes
	 * after another item was picked (onStart asks for the old item before onActivityResult hands
	 * over the searched one). Runs on every start and from the timer.
	 */
	public void getData() {
		String url = "";
		if (StringUtil.isNotEmpty(mMarketModel.getIndexId())) {
			url = API.RAISE_LIST + "?indexId=" + mMarketModel.getIndexId();
		} else {
			url = API.RAISE_LIST + "?symbol=" + mMarketModel.getSymbol();
		}
		Logger.e("getData", url);
		// Symbol and index id are compared rather than the object itself, because every applied
		// reply replaces mMarketModel with a new instance.
		final MarketModel requested = mMarketModel;
		HttpUtils.get(url, new CusHttpListener(MarketDetailActivity.this) {

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				Logger.e("行情详情", result);
				MarketRoot root = JSON.parseObject(result, MarketRoot.class);
				// A null root yields a null list, so the size check below skips the redraw.
				ArrayList<MarketModel> marketModelArray = root == null ? null : (ArrayList) root.getData();
				// 请求发出后已换了产品时，丢弃旧产品的行情
				if (!TextUtils.equals(requested.getSymbol(), mMarketModel.getSymbol())
						|| !TextUtils.equals(requested.getIndexId(), mMarketModel.getIndexId())) {
					return;
				}
				if (marketModelArray != null && marketModelArray.size() > 0) {
					mMarketModel = marketModelArray.get(0);
					if (StringUtil.isNotEmpty(mMarketModel.getIndexId())) {
						initIndexs();
					} else {
						initDatas();
					}
				}
			}

			@Override
			public void onFailture(int httpCode, String msg) {
				super.onFailture(httpCode, msg);
				Logger.e("getData", "fail");
			}
		});
	}

	private void initDatas() {
		// Stock layout: the bottom trade bar, F10 block and state label are shown, and initIndexs
		// hides them again.
		ll_bottom.setVisibility(View.VISIBLE);
		linear_f10.setVisibility(View.VISIBLE);
		state.setVisibility(View.VISIBLE);
		if (mMarketModel != null) {
			state.setVisibility(View.VISIBLE);
			mNameTextView.setText(String.valueOf(mMarketModel.getName()));
			mCodeTextView.setText("(" + mMarketModel.getSymbol() + ")");
			// TRADING shows "交易中" only when active; an inactive TRADING item keeps the earlier
			// text. END_OF_DAY and BREAK choose their text by isActive. Any other status leaves
			// the text unchanged.
			if ("TRADING".equals(mMarketModel.getStatus())) {
				if (mMarketModel.isActive()) {
					state.setText("交易中");
				}
			} else if ("END_OF_DAY".equals(mMarketModel.getStatus())) {
				state.setText(String.valueOf(mMarketModel.isActive() ? "闭市中" : "停牌中"));
			} else if ("BREAK".equals(mMarketModel.getStatus())) {
				state.setText(String.valueOf(mMarketModel.isActive() ? "休市中" : "临停中"));
			}
			SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
			Date date = new Date(System.currentTimeMillis());
			String new_date = format.format(date);
			time.setText(new_date);
			// Only this line and the name/code labels fill the same way whether or not a close
			// price exists.
			volume.setText(TenThousandUtils.toIntTenThousand(mMarketModel.getVolume()));
			DecimalFormat df = new DecimalFormat("0.00");
			prevClose.setText(df.format(mMarketModel.getPrevClose()));// 昨日
			// With no close, the previous close stands in as the price, the other figures show
			// "--" and the labels use the neutral color.
			if (StringUtil.isEmpty(mMarketModel.getClose())) {
				pro_close.setText(df.format(mMarketModel.getPrevClose()));
				open.setText("--");
				change_amount.setText("--");
				gradient.setText("--");
				change.setText("--");
				state.setTextColor(Color.parseColor("#cecece"));
				time.setTextColor(Color.parseColor("#cecece"));
				jinkai.setTextColor(Color.parseColor("#cecece"));
				chengjiao.setTextColor(Color.parseColor("#cecece"));
				zs.setTextColor(Color.parseColor("#cecece"));
				change_amount_.setTextColor(Color.parseColor("#cecece"));
				color = "#9c9ea2";
			} else {
				pro_close.setText(df.format(Double.parseDouble(mMarketModel.getClose())));// 当前价格
				if (StringUtil.isEmpty(mMarketModel.getOpen())) {
					open.setText("--");
				} else {
					open.setText("" + df.format(Double.parseDouble(mMarketModel.getOpen())));
				}
				// The percentage is unsigned and its sign is added separately. For example,
				// previous 10.00 and close 9.50 gives 5.00, shown as "-5.00%".
				double zhangdie_price = Math
						.abs(Double.parseDouble(mMarketModel.getClose()) - mMarketModel.getPrevClose())
						/ mMarketModel.getPrevClose() * 100;
				String fall_price = df.format(zhangdie_price);// 涨跌
				String dex = "";
				String dexGradient = "";
				// For a fall, dex stays empty because DecimalFormat already prints the minus:
				// close 9.50 gives "-0.50". A rise of 0.50 gives "+0.50", and an unchanged price
				// gives "+0.00".
				if ((Double.parseDouble(mMarketModel.getClose()) - mMarketModel.getPrevClose()) < 0) {
					dex = "";
					dexGradient = "-";
				} else {
					dex = "+";
					dexGradient = "+";
				}
				gradient.setText(dexGradient + fall_price + "%");
				double change_amount_new = Double.parseDouble(mMarketModel.getClose()) - (mMarketModel.getPrevClose());
				change_amount.setText(dex + df.format(change_amount_new));
				// Turnover is volume / circulation * 100. For example, 2000 over 100000 gives
				// "2.00%". Zero circulation shows "0.00%" instead of dividing.
				if (mMarketModel.getCirculation() != 0.0) {
					change.setText(df.format(mMarketModel.getVolume() / mMarketModel.getCirculation() * 100) + "%");
				} else {
					change.setText("0.00%");
				}
				// An unchanged price or an inactive item gets the neutral colors. An active fall
				// gets the falling colors. An active rise sets only color, so the labels keep
				// their last text colors.
				if (Double.parseDouble(mMarketModel.getClose()) == mMarketModel.getPrevClose()) {
					state.setTextColor(Color.parseColor("#cecece"));
					time.setTextColor(Color.parseColor("#cecece"));
					jinkai.setTextColor(Color.parseColor("#cecece"));
					chengjiao.setTextColor(Color.parseColor("#cecece"));
					zs.setTextColor(Color.parseColor("#cecece"));
					change_amount_.setTextColor(Color.parseColor("#cecece"));
					color = "#9c9ea2";
				} else if (mMarketModel.isActive()) {
					if ((Double.parseDouble(mMarketModel.getClose()) - mMarketModel.getPrevClose()) < 0) {
						state.setTextColor(Color.parseColor("#ccedd8"));
						time.setTextColor(Color.parseColor("#ccedd8"));
						jinkai.setTextColor(Color.parseColor("#ccedd8"));
						chengjiao.setTextColor(Color.parseColor("#ccedd8"));
						zs.setTextColor(Color.parseColor("#ccedd8"));
						change_amount_.setTextColor(Color.parseColor("#ccedd8"));
						color = "#1ebf61";
					} else {
						color = "#f24957";
					}
				} else {
					state.setTextColor(Color.parseColor("#cecece"));
					time.setTextColor(Color.parseColor("#cecece"));
					jinkai.setTextColor(Color.parseColor("#cecece"));
					chengjiao.setTextColor(Color.parseColor("#cecece"));
					zs.setTextColor(Color.parseColor("#cecece"));
					change_amount_.setTextColor(Color.parseColor("#cecece"));
					color = "#9c9ea2";
				}
			}
			// Every branch above assigns color, so parseColor always receives one of the three
			// literals.
			title_status.setBackgroundColor(Color.parseColor(color));
		}
	}

	private void initIndexs() {
		// Index layout hides the trade bar, F10 block and state label, so no state text is
		// computed here.
		ll_bottom.setVisibility(View.GONE);
		linear_f10.setVisibility(View.GONE);
		state.setVisibility(View.GONE);
		if (mMarketModel != null) {
			mNameTextView.setText(String.valueOf(mMarketModel.getName()));
			mCodeTextView.setText("(" + mMarketModel.getSymbol() + ")");

			SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
			Date date = new Date(System.currentTimeMillis());
			String new_date = format.format(date);
			time.setText(new_date);
			volume.setText(TenThousandUtils.toIntTenThousand(mMarketModel.getVolume()));
			DecimalFormat df = new DecimalFormat("0.00");
			prevClose.setText(df.format(mMarketModel.getPrevClose()));// 昨日
			if (StringUtil.isEmpty(mMarketModel.getClose())) {
				pro_close.setText(df.format(mMarketModel.getPrevClose()));
				open.setText("--");
				change_amount.setText("--");
				gradient.setText("--");
				change.setText("--");
				time.setTextColor(Color.parseColor("#cecece"));
				jinkai.setTextColor(Color.parseColor("#cecece"));
				chengjiao.setTextColor(Color.parseColor("#cecece"));
				zs.setTextColor(Color.parseColor("#cecece"));
				change_amount_.setTextColor(Color.parseColor("#cecece"));
				color = "#9c9ea2";
			} else {
				pro_close.setText(df.format(Double.parseDouble(mMarketModel.getClose())));// 现价
				if (StringUtil.isEmpty(mMarketModel.getOpen())) {
					open.setText("--");
				} else {
					open.setText("" + df.format(Double.parseDouble(mMarketModel.getOpen())));// 今开
				}
				// Same unsigned percentage and sign rule as initDatas, for example "-5.00%" when
				// previous 10.00 and close 9.50.
				double zhangdie_price = Math
						.abs(Double.parseDouble(mMarketModel.getClose()) - mMarketModel.getPrevClose())
						/ mMarketModel.getPrevClose() * 100;
				String fall_price = df.format(zhangdie_price);// 涨跌
				String dex = "";
				String dexGradient = "";
				if ((Double.parseDouble(mMarketModel.getClose()) - mMarketModel.getPrevClose()) < 0) {
					dex = "";
					dexGradient = "-";
				} else {
					dex = "+";
					dexGradient = "+";
				}
				gradient.setText(dexGradient + fall_price + "%");// 涨跌幅
				double change_amount_new = Double.parseDouble(mMarketModel.getClose()) - (mMarketModel.getPrevClose());
				change_amount.setText(dex + df.format(change_amount_new));// 涨跌额
				if (mMarketModel.getCirculation() != 0.0) {
					change.setText(df.format(mMarketModel.getVolume() / mMarketModel.getCirculation() * 100) + "%");// 换手率
				} else {
					change.setText("0.00%");// 换手率
				}
				// Unlike initDatas, isActive is not consulted. The color depends only on whether
				// the close equals, is below or is above the previous close.
				if (Double.parseDouble(mMarketModel.getClose()) == mMarketModel.getPrevClose()) {
					time.setTextColor(Color.parseColor("#cecece"));
					jinkai.setTextColor(Color.parseColor("#cecece"));
					chengjiao.setTextColor(Color.parseColor("#cecece"));
					zs.setTextColor(Color.parseColor("#cecece"));
					change_amount_.setTextColor(Color.parseColor("#cecece"));
					color = "#9c9ea2";
				} else if ((Double.parseDouble(mMarketModel.getClose()) - mMarketModel.getPrevClose()) < 0) {
					time.setTextColor(Color.parseColor("#ccedd8"));
					jinkai.setTextColor(Color.parseColor("#ccedd8"));
					chengjiao.setTextColor(Color.parseColor("#ccedd8"));
					zs.setTextColor(Color.parseColor("#ccedd8"));
					change_amount_.setTextColor(Color.parseColor("#ccedd8"));
					color = "#1ebf61";
				} else {
					color = "#f24957";
				}
			}
			title_status.setBackgroundColor(Color.parseColor(color));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result that carries data triggers the reload, which resets the scroll position,
		// the model, the header and the web page.
		if (data != null) {
			mScrollView.scrollTo(0, 0);
			reloadData(data);
			// Must follow reloadData so the web view uses the newly picked symbol.
			initWebView();
		}
	}

	/**
	 * Replaces the model with the picked item, sets the watch-list button for it and redraws either
	 * the index or the stock layout.
	 */
	private void reloadData(Intent intent) {
		// The picked item arrives under the same "mMarketModel" key that onCreate reads.
		mMarketModel = (MarketModel) intent.getSerializableExtra("mMarketModel");
		initOptional();

		if (StringUtil.isNotEmpty(mMarketModel.getIndexId())) {
			initIndexs();
		} else {
			initDatas();
		}
	}

	public void setScrollEnable(boolean enable) {
		// Forwards the flag to MarketScrollView, which does the actual enabling and disabling of
		// scrolling.
		mScrollView.setScrollEnable(enable);
	}
}
