/*
 * Wraps a caller's xUtils string request callback and forwards start, success and failure to it,
 * adding two checks. Start is passed on only when an active network exists; otherwise a
 * disconnection toast is shown. An HTTP 401 failure first logs the request URL, shows a re-login
 * toast, opens the login screen, broadcasts the logout and exit-login actions and clears stored
 * login data, and then the failure is forwarded.
 */
package com.elnovo.bijie.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.elnovo.bijie.common.config.APPConfig;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.user.ui.LoginActivity;

/**
 * 封装的http回调类
 */

public class XHttpCallBack extends RequestCallBack<String> {


    private Context context;
    private String url;
    /**
     * Receives the start, success and failure events forwarded by the overrides below.
     */
    private RequestCallBack<String> callBack;

    public XHttpCallBack(Context context, RequestCallBack<String> callBack, String url) {
        this.context = context;
        this.callBack = callBack;
        this.url = url;
    }

    @Override
    public void onStart() {
        super.onStart();
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
//回调的时候检查网络然后再决定下一步的操作
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active; then the wrapped callback
        // never sees onStart, and nothing here cancels the request.
        if (mNetworkInfo != null) {
            callBack.onStart();
        } else {
            ToastManager.show(context,"检测到网络连接断开,请检查网络");
        }
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {

        callBack.onSuccess(responseInfo);
    }

    @Override
    public void onFailure(HttpException e, String s) {

        // Only code 401 takes the logout path; any failure, 401 or not, still reaches the wrapped
        // callback afterwards.
        if (e.getExceptionCode() == 401) {

            Log.e("登录信息已失效地址", url);
            ToastManager.show(context,"您的登录信息已失效，请重新登录");

            context.startActivity(new Intent(context, LoginActivity.class));
            context.sendBroadcast(new Intent(APPConfig.LOGOUT_LOAD_DATA));
            context.sendBroadcast(new Intent(APPConfig.EXIT_LOGIN));
            //清空登录信息
            SharedPreferencesManager.exitLogin();
        }
        callBack.onFailure(e, s);
    }
}
