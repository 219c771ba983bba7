/*
 * Holds one xUtils HttpUtils client per instance, set for no response caching, no retries, ten
 * request threads, UTF-8 text and 10-second timeouts. get and post turn any path not starting with
 * "http" into APPConfig.SERVER_LOCATION plus the path. They wrap the caller's callback in
 * XHttpCallBack with the context and original url, and store the returned handler. The two
 * download methods resolve paths the same way but pass the callback unwrapped. onDestroy cancels
 * every stored handler, so an owner should call it when it goes away.
 */
package com.elnovo.bijie.common.utils;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.elnovo.bijie.common.BaseActivity;
import com.elnovo.bijie.common.config.APPConfig;

import java.io.File;
import java.util.ArrayList;

public class XHttp {

    private Context context;

    private com.lidroid.xutils.HttpUtils mHttpUtils;

    /**
     * Grows by one entry per request and is emptied only by onDestroy.
     */
    private ArrayList<HttpHandler> mHandlerList;

    public XHttp(Context context) {
        this.context = context;
        mHandlerList = new ArrayList<HttpHandler>();
        if (mHttpUtils == null) {
            mHttpUtils = new com.lidroid.xutils.HttpUtils();
        }
        // 配置当前请求的http的缓存时间 0，不缓存
        mHttpUtils.configCurrentHttpCacheExpiry(0);
        // 配置请求的http的默认缓存时间 0，不缓存
        mHttpUtils.configDefaultHttpCacheExpiry(0);
        // 配置请求线程池
        mHttpUtils.configRequestThreadPoolSize(10);

        mHttpUtils.configResponseTextCharset("UTF-8");

        mHttpUtils.configRequestRetryCount(0);

        mHttpUtils.configTimeout(10000);

        mHttpUtils.configSoTimeout(10000);
    }

    /**
     * Sets the connect and socket read timeouts to the same value, in milliseconds.
     */
    public void setTimeout(int timeout) {
        mHttpUtils.configTimeout(timeout);
        mHttpUtils.configSoTimeout(timeout);
    }

    /**
     * A non-static inner class, so it needs an XHttp instance; all its callbacks are empty, so
     * callers override only what they use.
     */
    public class HttpCallBack extends RequestCallBack<String> {

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {

        }

        @Override
        public void onFailure(HttpException e, String s) {

        }
    }

    /**
     * Takes no params, so unlike the other overloads it adds no clientType or versionCode fields.
     */
    public void get(String url, RequestCallBack<String> callBack) {
        XHttpCallBack xHttpCallBack = new XHttpCallBack(context, callBack, url);
        String sendUrl = url;
        if (!url.startsWith("http")) {
            sendUrl = APPConfig.SERVER_LOCATION + url;
        }
        mHandlerList.add(mHttpUtils.send(HttpRequest.HttpMethod.GET, sendUrl,
                xHttpCallBack));
    }

    public void get(String url, RequestParams params, RequestCallBack<String> callBack) {
        XHttpCallBack xHttpCallBack = new XHttpCallBack(context, callBack, url);
        String sendUrl = url;
        if (!url.startsWith("http")) {
            sendUrl = APPConfig.SERVER_LOCATION + url;
        }
        // The two fields are added only when params is given; with null params the request goes
        // out without them.
        if (params != null) {
            params.addQueryStringParameter("clientType", "android");
            params.addQueryStringParameter("versionCode", BaseActivity.versionName);
        }

        mHandlerList.add(mHttpUtils.send(HttpRequest.HttpMethod.GET, sendUrl,
                params, xHttpCallBack));
    }

    public void post(String url, RequestParams params, RequestCallBack<String> callBack) {
        XHttpCallBack xHttpCallBack = new XHttpCallBack(context, callBack, url);
        String sendUrl = url;
        if (!url.startsWith("http")) {
            sendUrl = APPConfig.SERVER_LOCATION + url;
        }
        if (params != null) {
            // Added as query-string fields even on POST, so they travel in the URL, not the body.
            params.addQueryStringParameter("clientType", "android");
            params.addQueryStringParameter("versionCode", BaseActivity.versionName);
        }

        mHandlerList.add(mHttpUtils.send(HttpRequest.HttpMethod.POST, sendUrl,
                params, xHttpCallBack));
    }

    public void download(String url, String target, RequestCallBack<File> callBack) {
        String sendUrl = url;
        if (!url.startsWith("http")) {
            sendUrl = APPConfig.SERVER_LOCATION + url;
        }
        mHandlerList.add(mHttpUtils.download(sendUrl, target, callBack));
    }

    public void downloadadvertising(String url, String target, RequestCallBack<File> callBack) {
        String sendUrl = url;
        if (!url.startsWith("http")) {
            sendUrl = APPConfig.SERVER_LOCATION + url;
        }
        mHandlerList.add(mHttpUtils.download(sendUrl, target, callBack));
    }


    public void onDestroy() {
        // Cancels every handler stored so far, including finished ones, then empties the list, so
        // a second call does nothing.
        for (HttpHandler httpHandler : mHandlerList) {
            httpHandler.cancel();
        }
        mHandlerList.clear();
    }

}
