package com.elnovo.bijie.home.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.config.APPConfig;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.common.utils.ACache;
import com.elnovo.bijie.home.model.StartModel;
import com.elnovo.bijie.home.service.NetStateReceiver;

import java.io.File;

/**
 * 开机界面
 */
public class StartTwoActivity extends BaseActivity {

	private TextView text_jump;
	private ImageView imgae_start;
	private TimeCount time; //计时器
	private StartModel model;

	private long current_time; //开始倒计时的时间
	private long click_time;   //点击事件的时间
	private int time_numbel = 5000; //倒计时设置的时间
	private int sign = 0;  //只有点击过跳转事件之后。重新启动时才能重新settime 标志位

	private ACache mCache; //缓存

	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Records connectivity into NetStateReceiver before the layout is set. Only mobile and
		// Wi-Fi are checked, so any other link type counts as offline.
		isNetworkEnable();

		setContentView(R.layout.activity_start_two);

		initView(); //初始化view

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}





	private void initView() {

		mCache = ACache.get(this);
		// The field read here is what onClick uses for the ad URL. The cached model below only
		// decides whether the cached image is shown.
		model = (StartModel) getIntent().getSerializableExtra("model");

		imgae_start= (ImageView) findViewById(R.id.imgae_start); //图片
		text_jump = (TextView) findViewById(R.id.text_jump); //倒计时控件

		imgae_start.setOnClickListener(this);
		text_jump.setOnClickListener(this);

		//判断是否有缓存的广告数据和图片
		StartModel	cachedModel = (StartModel) mCache.getAsObject("ad_info"); //广告数据的所有属性
		File mFile = new File(APPConfig.SAVE_PATH_IMAGE);  //判断文件是否存在

		//有缓存 广告数据和图片存为缓存时 也有判断这是文件是否存在 图片是否可以显示
		if (cachedModel!=null &&  StringUtil.isNotEmpty(SharedPreferencesManager.getAdvertisingCache())&&mFile.exists()) {


			bitmap = BitmapFactory.decodeFile(APPConfig.SAVE_PATH_IMAGE); //转为bitmap

			//将图片放进imageview里面
			imgae_start.setImageBitmap(bitmap);

		}

		//开始计时
		time = new TimeCount(time_numbel,1000);
		time.start();

		//记录开始倒计时的时间
		current_time = System.currentTimeMillis();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// onCreate has already started the timer, so the first resume only sets sign. The first
		// resume after a click, such as coming back from the ad page, starts a new timer for the
		// time left at the click. Example: clicked 2000 ms after the start gives 5000 - 2000 =
		// 3000 ms. A resume without a click leaves the running timer as it is.
		if (sign!=0 && click_time!=0) {
			time = new TimeCount(current_time+time_numbel-click_time,1000);
			time.start();
			click_time = 0;
		}else {
			sign = 1;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (time!=null) {
			time.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		//点击后 不再重新执行跳转
		if (time!=null) {
			// Without this cancel, the countdown would still fire onFinish and open HomeActivity a
			// second time.
			time.cancel();
		}
		//点击时的时间
		click_time = System.currentTimeMillis();

		switch (v.getId()) {

			case R.id.imgae_start:

				// 跳转到H5 页面
				Intent i = new Intent(StartTwoActivity.this, AdvertisingActivity.class);
				i.putExtra("url",model.getUrl());
				startActivity(i);

				break;

			case R.id.text_jump:

				//直接跳转到主页面
				Intent intent = new Intent(StartTwoActivity.this, HomeActivity.class);
				startActivity(intent);

				break;

			default:
				break;
		}

	}

	//计时器类
	class TimeCount extends CountDownTimer {



		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		//计时完毕执行
		@Override
		public void onFinish() {
			//跳转到主页面
			StartActivity(HomeActivity.class);
			// Only the timer path finishes this screen. The click paths leave it on the back
			// stack.
			finish();
		}


		//倒计时执行
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division floors the seconds, so 4999 ms shows "4跳".
			text_jump.setText(millisUntilFinished/1000+"跳");
		}

	}


	public void isNetworkEnable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo gprs = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// 设备可能不支持某种网络类型，此时返回null
		if ((gprs != null && gprs.isConnected()) || (wifi != null && wifi.isConnected())) {
			NetStateReceiver.setNetworkEnable(true);

		} else {
			NetStateReceiver.setNetworkEnable(false);
		}
	}

}
