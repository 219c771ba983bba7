/*
 * Sets up one brand of the app at startup: CURRENT_VERSION fixes the brand at compile time, and
 * init copies that brand's server, file name and company details into the static fields of
 * APPConfig. init then creates an XHttp client and starts three asynchronous GETs. Each GET stores
 * a websocket address in APPConfig when it succeeds. Those fields are filled only as responses
 * arrive, so code reading them straight after init may still see their earlier values.
 */
package com.elnovo.bijie.common.config;

import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.elnovo.bijie.common.utils.Logger;
import com.elnovo.bijie.common.utils.XHttp;

/**
 * 版本设置类<br/>
 * 
 */
public class VersionConfig {

	/** 是否是release版 */
	public final static boolean isRelease = true;

	/** 是否停止log打印 */
	public final static boolean stopLog = true;

	/**
	 * Version ids; CURRENT_VERSION picks one at compile time and init maps each to one brand setup
	 * method.
	 */
	public static final int SHA_QIU = 1;
	public static final int ZHONG_SHEN = 2;
	public static final int STAR_CARD = 3;
	public static final int YIN_LI = 4;
	public static final int AN_DI_KE = 5;

	/** 当前版本号 */
	public static final int CURRENT_VERSION = YIN_LI;

	/**
	 * Returns the compile-time constant, so the result cannot change while the app runs.
	 */
	public static int getCurrentVersion() {
		return CURRENT_VERSION;
	}

	/**
	 * Assigned only in init; the three URL fetchers read it, so they must not run before that
	 * assignment.
	 */
	private static XHttp xHttp;

	public static void init(Context context) {
		// Only the matching brand method runs; a value outside 1 to 5 falls to default and leaves
		// APPConfig untouched.
		switch (CURRENT_VERSION) {
		case SHA_QIU:
			initShaQiu();
			break;
		case ZHONG_SHEN:
			initZhongShen();
			break;
		case STAR_CARD:
			initStarCard();
			break;
		case YIN_LI:
			initYinLi();
			break;
		case AN_DI_KE:
			initAnDiKe();
			break;
		default:
			break;
		}
		// Built after the brand setup because XHttp joins relative paths onto
		// APPConfig.SERVER_LOCATION when it sends, so the three requests below go to this
		// version's server.
		xHttp = new XHttp(context);
		getWebSocketUrl();
		getUserWebSocketUrl();
		getIndexWebSocketUrl();
	}

	private static void getWebSocketUrl() {
		// Null params means XHttp.get adds no clientType or versionCode query fields to this
		// request.
		xHttp.get(API.GET_WSS, null, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Log.e is called directly, so this line prints even though stopLog is true; the
				// index fetcher below goes through Logger and stays silent.
				Log.e("websocket地址", responseInfo.result);
				APPConfig.WEBSOCKET_LOCATION = responseInfo.result;
			}

			// A failed request is ignored and the field keeps whatever value it held.
			@Override
			public void onFailure(HttpException e, String s) {

			}
		});
	}

	private static void getUserWebSocketUrl() {
		xHttp.get(API.GET_USER_WSS, null, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("user websocket地址", responseInfo.result);
				APPConfig.USER_WEBSOCKET_LOCATION = responseInfo.result;
			}

			@Override
			public void onFailure(HttpException e, String s) {

			}
		});
	}

	private static void getIndexWebSocketUrl() {
		xHttp.get(API.GET_INDEX_WSS, null, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Logger.e("index websocket地址", responseInfo.result);
				APPConfig.INDEX_WEBSOCKET_LOCATION = responseInfo.result;
			}

			@Override
			public void onFailure(HttpException e, String s) {

			}
		});
	}

	/**
	 * 初始化版本 1 的配置
	 */
	private static void initShaQiu() {
		// Each brand method sets the same seven fields plus EVERYONE_PROMOTE, then calls
		// APPConfig.reset last, after all of them are assigned.
		APPConfig.SERVER_LOCATION = "https://www.company-a.example";
		APPConfig.WX_APP_ID = "WX_APP_ID_PLACEHOLDER_1";
		APPConfig.SAVE_FILE_NAME = "shaqiu.apk";
		APPConfig.COMPANY_PHONE = "400-000-0001";
		APPConfig.COMPANY_NAME = "Copyright © 示例甲有限公司";
		APPConfig.COMPANY_TIME = "工作时间  工作日  09:00-17:00";
		APPConfig.BROADCAST = "shaqiu.";

		APPConfig.EVERYONE_PROMOTE = true;
		APPConfig.reset();
	}

	/**
	 * 初始化版本 2 的配置
	 */
	private static void initZhongShen() {
		APPConfig.SERVER_LOCATION = "https://client.company-b.example";
		APPConfig.WX_APP_ID = "WX_APP_ID_PLACEHOLDER_2";
		APPConfig.SAVE_FILE_NAME = "zhongshen.apk";
		APPConfig.COMPANY_PHONE = "400-000-0002";
		APPConfig.COMPANY_NAME = "Copyright © 示例乙有限公司";
		APPConfig.COMPANY_TIME = "工作时间  工作日 09:00-17:00";
		APPConfig.BROADCAST = "zhongshen.";

		// EVERYONE_PROMOTE is false for versions 2 and 5 and true for 1, 3 and 4.
		APPConfig.EVERYONE_PROMOTE = false;
		APPConfig.reset();
	}

	/**
	 * 初始化版本 3 的配置
	 */
	private static void initStarCard() {
		APPConfig.SERVER_LOCATION = "https://www.company-c.example";
		APPConfig.WX_APP_ID = "WX_APP_ID_PLACEHOLDER_3";
		APPConfig.SAVE_FILE_NAME = "starcard.apk";
		APPConfig.COMPANY_PHONE = "400-000-0003";
		APPConfig.COMPANY_NAME = "Copyright © 2015 EXAMPLE-C ALL Rights Reserved";
		APPConfig.COMPANY_TIME = "工作时间  工作日 09:00-17:00";
		APPConfig.BROADCAST = "starcard.";

		APPConfig.EVERYONE_PROMOTE = true;
		APPConfig.reset();
	}

	/**
	 * 初始化版本 4 的配置
	 */
	private static void initYinLi() {
		// -Dbijie.server=<address> points the app at another server
		APPConfig.SERVER_LOCATION = System.getProperty("bijie.server", "https://www.company-d.example");
		APPConfig.WX_APP_ID = "";
		APPConfig.SAVE_FILE_NAME = "yinli.apk";
		APPConfig.COMPANY_PHONE = "400-000-0004";
		APPConfig.COMPANY_NAME = "Copyright © 2016 示例丁有限公司";
		APPConfig.COMPANY_TIME = "工作时间  工作日 09:00-18:30";
		APPConfig.BROADCAST = "yinli.";

		APPConfig.EVERYONE_PROMOTE = true;
		APPConfig.reset();
	}

	/**
	 * 初始化版本 5 的配置
	 */
	private static void initAnDiKe() {
		APPConfig.SERVER_LOCATION = "https://www.company-e.example";
		APPConfig.WX_APP_ID = "";
		APPConfig.SAVE_FILE_NAME = "andike.apk";
		APPConfig.COMPANY_PHONE = "400-000-0005";
		APPConfig.COMPANY_NAME = "Copyright © 示例戊有限公司";
		APPConfig.COMPANY_TIME = "工作时间  工作日 09:00-17:00";
		APPConfig.BROADCAST = "andike.";

		APPConfig.EVERYONE_PROMOTE = false;
		APPConfig.reset();
	}

}
