/*
 * Builds a new xUtils HttpUtils client on each call, set to decode response text as UTF-8.
 */
package com.elnovo.bijie.common.utils;

public class MyHttpUtils {

    public static com.lidroid.xutils.HttpUtils getHttpUtils() {
        com.lidroid.xutils.HttpUtils httpUtils = new com.lidroid.xutils.HttpUtils();
        httpUtils.configResponseTextCharset("UTF-8");
        return httpUtils;
    }

}
