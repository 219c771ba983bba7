/*
 * Splash screen: it records connectivity in NetStateReceiver, requests the start-page ad data and,
 * after one second, opens StartTwoActivity with the parsed model or HomeActivity if none has
 * arrived, then finishes. The ad model is cached in ACache under ad_info, and its picture is
 * downloaded to APPConfig.SAVE_PATH_IMAGE when the cached copy is stale, with the outcome kept in
 * the advertising cache flag.
 */
package com.elnovo.bijie.home.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.APPConfig;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.common.utils.ACache;
import com.elnovo.bijie.common.utils.ToastManager;
import com.elnovo.bijie.home.model.StartModel;
import com.elnovo.bijie.home.service.NetStateReceiver;

import java.io.File;

import org.json.JSONArray;

public class StartActivity extends BaseActivity {
	/**
	 * Written by the ad request's callback and read by the delayed runnable; a reply arriving
	 * after one second only updates the cache, and home opens instead.
	 */
	private StartModel model;
	private ACache mCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isNetworkEnable();
		setContentView(R.layout.activity_start);
		mCache = ACache.get(this);
		startData();
		// The one-second delay is the only wait for the ad reply; the activity finishes after it
		// whatever the outcome.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (model == null) {
					StartActivity(HomeActivity.class);
				} else {
					Intent intent = new Intent(StartActivity.this,
							StartTwoActivity.class);
					// Passing the model as an extra requires StartModel to be Serializable or
					// Parcelable.
					intent.putExtra("model", model);
					startActivity(intent);
				}
				 finish();
			}
		}, 1000L);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {

	}

	public void startData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("code", "mobileAd");
		xHttp.post(API.START_DATA, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("启动页面数据", responseInfo.result);
				try {
					JSONArray jsonarray = new JSONArray(responseInfo.result);
					// Only the first element of the returned array is used; an empty array throws,
					// is caught, and leaves model unset.
					model = JSON.parseObject(jsonarray.getJSONObject(0)
							.toString(), StartModel.class);
					// The old cached model is read before the new one overwrites it, so the check
					// below compares against the previous id.
					StartModel cachedModel = (StartModel)mCache.getAsObject("ad_info");
					if(model!=null){
						mCache.put("ad_info", model);
					}
					String adCacheFlag = SharedPreferencesManager.getAdvertisingCache();
					File mFile = new File(APPConfig.SAVE_PATH_IMAGE);
					// The image is downloaded again when nothing is cached, the ad id changed, the
					// cache flag is not set (an earlier download failed) or the file is gone. Success
					// sets the flag to "0" and failure sets it to null.
					if ((cachedModel == null) || ((model != null) && !cachedModel.getId().equals(model.getId())) || 
							(StringUtil.isEmpty(adCacheFlag) || !mFile.exists())) {
						// Any old image is removed before the new download writes to the same
						// path.
						if(mFile.exists()){
							mFile.delete();
						}
						xHttp.downloadadvertising(model.getPicture(), APPConfig.SAVE_PATH_IMAGE, new RequestCallBack<File>() {
							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								Log.e("图片缓存下载", "成功");
								SharedPreferencesManager.setAdvertisingCache("0");
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								error.printStackTrace();
								Log.e("图片缓存下载", "失败");
								SharedPreferencesManager.setAdvertisingCache(null);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed request leaves model null, so the splash goes on to HomeActivity.
				ToastManager.show(StartActivity.this, "系统繁忙，稍后再试");

			}
		});
	}

	/**
	 * 探测是否有网络连接
	 * */
	public void isNetworkEnable() {
		// Any exception here is only printed, leaving the flag in NetStateReceiver as it was.
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo gprs = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Either a mobile or a Wi-Fi connection counts as online. A device may lack one of
			// them, and then its info is null.
			if ((gprs != null && gprs.isConnected()) || (wifi != null && wifi.isConnected())) {
				NetStateReceiver.setNetworkEnable(true);
			} else {
				NetStateReceiver.setNetworkEnable(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
