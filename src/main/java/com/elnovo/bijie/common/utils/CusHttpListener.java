/*
 * Adds two side effects to the base HTTP listener. It shows a toast when no network is active as a
 * request starts, and it sends the user back to login when a request fails with HTTP 401.
 */
package com.elnovo.bijie.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.http.HttpListener;
import com.elnovo.bijie.user.ui.LoginActivity;

/**
 * Http监听
 *
 */
public class CusHttpListener extends HttpListener {


    private Context context ;
    /**
     * Used only in the 401 log line; null when the one-argument constructor is used.
     */
    private String url; // 请求地址
    public CusHttpListener(Context context){
        this.context = context;
    }
    public CusHttpListener(Context context , String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            // The toast only warns; the request is not stopped here.
            if (mNetworkInfo == null) {
            	ToastManager.show(context, "检测到网络连接断开,请检查网络");
            }
        }
    }

	@Override
	public void onSuccess(String result) {

	}

    @Override
    public void onFailture(int httpCode, String msg) {

        // Every other status code, or a null context, is ignored. The login screen is started
        // before exitLogin clears the stored session.
        if (context != null && httpCode == 401) {
            if (url != null) {
                Logger.e("登录信息已失效地址" , url);
            } else {
                Logger.e("登录信息已失效地址" , "fail");
            }

        	ToastManager.show(context, "您的登录信息已失效，请重新登录");
            context.startActivity(new Intent(context, LoginActivity.class));
            SharedPreferencesManager.exitLogin();
        }
    }

}
