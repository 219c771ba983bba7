/*
 * Hosts the main screen: four fragments are added once to one container and switched by hiding all
 * of them and showing one, while four bottom-tab label and icon pairs are recolored to match.
 * onCreate registers three broadcast receivers, fires the server-time and token checks, builds the
 * tab views and fragments, then schedules an update check through mHandler that fetches update
 * info and hands it to UpdateHelper. Broadcasts can also switch tabs from elsewhere: one shows the
 * trading fragment, the other returns to the market fragment. onDestroy releases the receivers,
 * pending messages, request and update helper, and clears the stored user id and token.
 */
package com.elnovo.bijie.home.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.ActivityManager;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.BaseApplication;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.APPConfig;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.common.utils.MyHttpUtils;
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.common.utils.ToastShow;
import com.elnovo.bijie.home.service.NetStateReceiver;
import com.elnovo.bijie.market.ui.FragmentMarket;
import com.elnovo.bijie.raise.ui.FragmentRaise;
import com.elnovo.bijie.trading.ui.FragmentTrading;
import com.elnovo.bijie.user.ui.EventDialog;
import com.elnovo.bijie.user.ui.FragmentUser;
import com.elnovo.bijie.user.ui.LoginActivity;
import com.elnovo.bijie.version.SystemUtil;
import com.elnovo.bijie.version.UpdateHelper;
import com.elnovo.bijie.version.UpdateInfoMod;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {

	private FragmentManager fragmentManager;
	/**
	 * Shared between initData and onClick: onCreate begins it so initData can add the four
	 * fragments, and onClick and LoadDataReceiveBroadCast replace it with a fresh transaction
	 * before each use, since a committed transaction cannot be committed again.
	 */
	private FragmentTransaction fragmentTransaction;
	private LoadDataReceiveBroadCast mLoadDataReceiveBroadCast;// 加载数据广播
	private NetStateReceiver mNetStateReceiver;
	private ExitBroadCast mExitBroadCast;
	private FragmentMarket mFragmentMarket;
	private FragmentRaise mFragmentRaise;
	private FragmentTrading mFragmentTrading;
	private FragmentUser mFragmentUser;
	/**
	 * These three arrays are indexed 0 to 3 in the same tab order and must line up index by index,
	 * because resetlaybg walks all three together.
	 */
	private TextView[] textViews;
	private ImageView[] imageView;
	private int[] images;
	private HttpHandler mHttpHandler;
	private UpdateHelper mUpdateHelper;
	/**
	 * Message codes for mHandler: CHECK_UPDATE starts the update request and UPDATE acts on its
	 * parsed result.
	 */
	private final int CHECK_UPDATE = 0x101;
	private final int UPDATE = 0x102;
	/**
	 * Last parsed update response; written in the HTTP callback and read when mHandler handles
	 * UPDATE.
	 */
	private UpdateInfoMod infoMod = null;
	/**
	 * Time of the last back press that showed the exit hint; 0 means none yet, so the first press
	 * always shows the hint.
	 */
	private long firstTime=0;
	ToastShow toastShow = new ToastShow(this);
	private SharedPreferencesManager mSpManager;

	@TargetApi(3)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_main);
		mLoadDataReceiveBroadCast = new LoadDataReceiveBroadCast();
		registerReceiver(mLoadDataReceiveBroadCast, new IntentFilter(
				APPConfig.RESPONSE_HOME_REPLACE_PAGE));
		mNetStateReceiver = new NetStateReceiver();
		registerReceiver(mNetStateReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
		mExitBroadCast = new ExitBroadCast();
		registerReceiver(mExitBroadCast, new IntentFilter(APPConfig.EXIT_LOGIN));
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		mSpManager = SharedPreferencesManager.getSharedPreferencesManager(this,
				SharedPreferencesManager.EVENT);
		// 获取服务器时间
		getServerTime();
		// 检查登陆
		checkLogin();
		// initView only wires listeners; setimageview, setimage and settextview must run before
		// any tab switch, because onClick and the receivers index into the arrays they fill.
		initView();
		setimageview();
		setimage();
		settextview();
		initData();
		// 开始更新检测
		startUpdate();
	}

	private void initView() {
		LinearLayout laytout_raise = (LinearLayout) findViewById(R.id.layout_raise);
		LinearLayout laytout_market = (LinearLayout) findViewById(R.id.layout_market);
		LinearLayout layout_trading = (LinearLayout) findViewById(R.id.layout_trading);
		LinearLayout layout_user = (LinearLayout) findViewById(R.id.layout_user);
		laytout_raise.setOnClickListener(this);
		laytout_market.setOnClickListener(this);
		layout_trading.setOnClickListener(this);
		layout_user.setOnClickListener(this);
	}

	// 获取服务器时间
	private void getServerTime() {
		// Stores the offset of the server clock from the device clock in BaseApplication; a body
		// that is not a number is caught and leaves the offset unchanged, and a request failure is
		// ignored.
		xHttp.get("/exchange/public/serverTime", new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					long serverTime = Long.parseLong(responseInfo.result);
					long timeDifference = serverTime - new Date().getTime();
					// Gaps under 10 seconds count as no skew: a server time of 1,000,005,000
					// against a device time of 1,000,000,000 gives 5000 ms, stored as 0, while a
					// 15000 ms gap is stored as is; the absolute value makes this hold for
					// negative gaps too.
					if (Math.abs(timeDifference) < 10 * 1000) {
						timeDifference = 0;
					}
					BaseApplication.setTimeDifference(timeDifference);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	private void initData() {
		mFragmentMarket = new FragmentMarket();
		mFragmentRaise = new FragmentRaise();
		mFragmentTrading = new FragmentTrading();
		mFragmentUser = new FragmentUser();

		// All four fragments go into the same container in one transaction, so each stays alive
		// and keeps its state; tab switching only hides and shows them.
		fragmentTransaction.add(R.id.home_fragment, mFragmentMarket);
		fragmentTransaction.add(R.id.home_fragment, mFragmentRaise);
		fragmentTransaction.add(R.id.home_fragment, mFragmentTrading);
		fragmentTransaction.add(R.id.home_fragment, mFragmentUser);
		fragmentTransaction.commitAllowingStateLoss();
		// hide and the show below run as separate transactions after the add, leaving only the
		// market fragment visible at start, which matches the tab 0 highlighting set in
		// setimageview and settextview.
		hide();
		mFragmentMarket.setIsChecked(true);
		fragmentManager.beginTransaction()
				.show(mFragmentMarket).commitAllowingStateLoss();
	}

	/**
	 * Hides every fragment in a transaction of its own; callers then show one fragment in another
	 * transaction, and commitAllowingStateLoss lets these commits go through even after the
	 * activity state has been saved.
	 */
	public void hide() {
		fragmentManager
				.beginTransaction()
				.hide(mFragmentMarket)
				.hide(mFragmentRaise).hide(mFragmentTrading).hide(mFragmentUser)
				.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		// Each branch clears all tabs, highlights one, shows one fragment in this transaction and
		// sets the market and trading flags so only the fragment being shown has its flag true;
		// the commit after the switch applies it.
		fragmentTransaction = fragmentManager.beginTransaction();
		switch (v.getId()) {
		// The raise layout shows the market fragment and highlights tab 0, the same state as at
		// startup.
		case R.id.layout_raise:
			hide();
			resetlaybg();
			mFragmentMarket.setIsChecked(true);
			mFragmentTrading.setIsClick(false);
			fragmentTransaction.show(mFragmentMarket);
			textViews[0].setTextColor(getResources().getColor(
					R.color.finl_color));
			imageView[0].setImageResource(R.drawable.dottom_price_b);
			break;
		// The market layout shows the raise fragment and highlights tab 1.
		case R.id.layout_market:
			hide();
			resetlaybg();
			mFragmentMarket.setIsChecked(false);
			mFragmentTrading.setIsClick(false);
			fragmentTransaction.show(mFragmentRaise);
			textViews[1].setTextColor(getResources().getColor(
					R.color.finl_color));
			imageView[1].setImageResource(R.drawable.dottom_crowdblue);
			break;
		case R.id.layout_trading:
			// Without a stored user id the login screen opens and return skips the commit, so the
			// current tab stays as it is.
			if (StringUtil.isEmpty(SharedPreferencesManager.getUserId())) {
				StartActivity(LoginActivity.class);
				return;
			}
			hide();
			resetlaybg();
			mFragmentMarket.setIsChecked(false);
			mFragmentTrading.setIsClick(true);
			fragmentTransaction.show(mFragmentTrading);
			textViews[2].setTextColor(getResources().getColor(
					R.color.finl_color));
			imageView[2].setImageResource(R.drawable.dottom_tradingblue);
			sendBroadcast(new Intent(APPConfig.REFRESH_USER_CHICANG));
			break;

		case R.id.layout_user:
			// Without a token the login screen opens; break falls through to committing an empty
			// transaction, so the visible tab does not change.
			if (StringUtil.isEmpty(SharedPreferencesManager.getTOKEN())) {
				StartActivity(LoginActivity.class);
				break;
			}
			hide();
			resetlaybg();
			mFragmentMarket.setIsChecked(false);
			mFragmentTrading.setIsClick(false);
			fragmentTransaction.show(mFragmentUser);
			textViews[3].setTextColor(getResources().getColor(
					R.color.finl_color));
			imageView[3].setImageResource(R.drawable.dottom_ren_b);
			sendBroadcast(new Intent(APPConfig.REFRESH_USER_DATA));
			break;

		default:
			break;
		}
		fragmentTransaction.commitAllowingStateLoss();
	}

	public void resetlaybg() {
		// Sets every tab back to the inactive text color and its inactive icon from images;
		// callers then highlight the one selected tab.
		for (int i = 0; i < 4; i++) {
			textViews[i]
					.setTextColor(getResources().getColor(R.color.head_text));
			imageView[i].setImageResource(images[i]);
		}
	}

	public void settextview() {
		textViews = new TextView[4];
		textViews[0] = (TextView) findViewById(R.id.text_raise);
		textViews[1] = (TextView) findViewById(R.id.text_market);
		textViews[2] = (TextView) findViewById(R.id.text_trading);
		textViews[3] = (TextView) findViewById(R.id.text_user);
		// Tab 0 starts highlighted, matching the market fragment that initData shows first.
		textViews[0].setTextColor(getResources().getColor(R.color.finl_color));
	}

	public void setimageview() {
		imageView = new ImageView[4];
		imageView[0] = (ImageView) findViewById(R.id.image_raise);
		imageView[1] = (ImageView) findViewById(R.id.image_market);
		imageView[2] = (ImageView) findViewById(R.id.image_trading);
		imageView[3] = (ImageView) findViewById(R.id.image_user);
		imageView[0].setImageResource(R.drawable.dottom_price_b);
	}

	private void setimage() {
		images = new int[4];
		images[0] = R.drawable.dottom_price_g;
		images[1] = R.drawable.dottom_crowd;
		images[2] = R.drawable.dottom_trading;
		images[3] = R.drawable.dottom_ren_g;
	}

	/**
	 * On the RESPONSE_HOME_REPLACE_PAGE broadcast, switches to the trading tab like the trading
	 * branch of onClick, but without the login check, the refresh broadcast or resetting the
	 * market fragment's flag.
	 */
	public class LoadDataReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			hide();
			resetlaybg();
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.show(mFragmentTrading);
			mFragmentTrading.setIsClick(true);
			textViews[2].setTextColor(getResources().getColor(
					R.color.finl_color));
			imageView[2].setImageResource(R.drawable.dottom_tradingblue);
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * On the EXIT_LOGIN broadcast, returns to the market fragment and tab 0; unlike the matching
	 * onClick branch it leaves both fragment flags unchanged.
	 */
	public class ExitBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			hide();
			resetlaybg();
			fragmentManager.beginTransaction()
					.show(mFragmentMarket)
					.commitAllowingStateLoss();
			textViews[0].setTextColor(getResources().getColor(
					R.color.finl_color));
			imageView[0].setImageResource(R.drawable.dottom_price_b);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered without a check, which relies on startUpdate having registered it during
		// onCreate.
		unregisterReceiver(mUpdateReceiver);
		// Dropping pending CHECK_UPDATE or UPDATE messages stops the handler from acting on a
		// destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
		if (mHttpHandler != null) {
			mHttpHandler.cancel();
		}
		// The helper may already be null if the update-failure receiver released it.
		if(mUpdateHelper!=null){
			mUpdateHelper.desdroy();
		}
		super.onDestroy();
		if (mLoadDataReceiveBroadCast != null) {
			unregisterReceiver(mLoadDataReceiveBroadCast);
		}
		if (mNetStateReceiver != null) {
			unregisterReceiver(mNetStateReceiver);
		}
		if (mExitBroadCast != null) {
			unregisterReceiver(mExitBroadCast);
		}
		// 退出应用清空登录数据
		SharedPreferencesManager.setUserId("");
		SharedPreferencesManager.setTOKEN("");
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

	    switch (keyCode) {
	    case KeyEvent.KEYCODE_BACK:
	        // Two back presses within 2000 ms close all activities: presses at t=5000 and t=6500
	        // differ by 1500, so the second one exits, while at t=5000 and t=7500 the second only
	        // shows the hint again and becomes the new first press.
	        long secondTime = System.currentTimeMillis();
	        if (secondTime - firstTime > 2000) {                                         //如果两次按键时间间隔大于2秒，则不退出  
	            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
	            firstTime = secondTime;//更新firstTime
	            return true;  
	        } else {                                                    //两次按键小于2秒时，退出应用  
	            ActivityManager.getAppManager().finishAllActivity();
	        }  
	    }  
	    // Reached for every key other than back and after the exit branch, leaving default
	    // handling to the base class.
	    return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * 检查登陆状态
	 * */
	private void checkLogin() {
		// Runs only when a token is stored; the server validates the user id and token pair, and a
		// reply whose success field is false clears the login, announces it with LOGOUT_LOAD_DATA
		// and opens the login screen. A network failure, or a reply lacking the field, leaves the
		// login as it is.
		if (StringUtil.isNotEmpty(SharedPreferencesManager.getTOKEN())) {
			RequestParams rp = new RequestParams();
			rp.addQueryStringParameter("userId",
					SharedPreferencesManager.getUserId());
			rp.addQueryStringParameter("token",
					SharedPreferencesManager.getTOKEN());
			xHttp.post(API.CHECK_TOKEN, rp, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {

				}

				@Override
				public void onSuccess(ResponseInfo<String> info) {
					try {
						JSONObject jsonobject = new JSONObject(info.result);
						if (!jsonobject.getBoolean("success")) {
							toastShow.toastShow("您的登录信息已失效，请重新登录");
							SharedPreferencesManager.exitLogin();
							sendBroadcast(new Intent(
									APPConfig.LOGOUT_LOAD_DATA));
							Intent intent = new Intent(HomeActivity.this,
									LoginActivity.class);
							startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	// 开始更新检测
	private void startUpdate() {
		// The failure receiver is registered before the check starts, and the check is delayed by
		// 1000 ms through mHandler so it runs after the rest of onCreate.
		IntentFilter filter = new IntentFilter(APPConfig.UPDATE_FAIL);
		registerReceiver(mUpdateReceiver, filter);
		mHandler.sendEmptyMessageDelayed(CHECK_UPDATE, 1000);
	}

	/**
	 * Created during construction on the main thread, so it handles messages there and the UPDATE
	 * branch can build UpdateHelper and show UI even though the message comes from an HTTP
	 * callback.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CHECK_UPDATE:
				checkUpdate();
				break;
			case UPDATE:
				if (infoMod != null) {
					int versionCode = SystemUtil.getVersionInt(HomeActivity.this);
					// A version code of 0 or less from SystemUtil is treated as an error and no
					// helper is created.
					if(versionCode>0){
						mUpdateHelper = new UpdateHelper(false, infoMod.downloadUrl,infoMod.ifUpdate);
						mUpdateHelper.checkVersion(HomeActivity.this, infoMod.versionCode,
								infoMod.versionName, infoMod.updateContent);
					}else{
						ToastManager.show(HomeActivity.this, "版本号异常");
					}
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 检测更新
	 */
	private void checkUpdate() {
		// The returned handler is kept in mHttpHandler so onDestroy can cancel the request.
		HttpUtils httpUtils = MyHttpUtils.getHttpUtils();
		mHttpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, API.APK_UPDATE,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Gson gson = new Gson();
						// Reset first so a null body or a parse exception leaves infoMod null and
						// sends no UPDATE message; a request failure is ignored.
						infoMod = null;
						if (responseInfo.result != null) {
							try {
								infoMod = gson.fromJson(responseInfo.result,
										UpdateInfoMod.class);
								if (infoMod != null) {
									mHandler.sendEmptyMessage(UPDATE);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	// 更新失败广播
	private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
		// On UPDATE_FAIL, releases the helper if there is one and always shows the failure toast,
		// so repeated failures only repeat the toast.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mUpdateHelper != null) {
				mUpdateHelper.desdroy();
				// 已释放，onDestroy 不再释放第二次
				mUpdateHelper = null;
			}
			ToastManager.show(HomeActivity.this, "更新文件下载失败");
		}
	};
	
	/**
	 * Shows the event dialog only while the stored EVENT value is 0, then stores the app version
	 * code there so later calls skip it.
	 */
	private void showEventDialog() {
		int eventFlag = mSpManager.getValue(SharedPreferencesManager.EVENT, 0);
		if (eventFlag == 0) {
			EventDialog dialog = new EventDialog(HomeActivity.this,
					R.style.eventDialog);
			dialog.show();
			mSpManager.setValue(SharedPreferencesManager.EVENT,
					SystemUtil.getVersionInt(this));
		}
	}
}
