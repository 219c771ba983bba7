/*
 * Logging helper whose tag-and-message and message-only e methods have empty bodies, so calls
 * produce nothing.
 */
package com.elnovo.bijie.common.widget.pulltorefresh.utils;

/**
 * 日志管理
 */
public class MyLog {
    public static final String TAG = MyLog.class.getSimpleName();

    public static void e(String TAG, String msg) {
    }

    public static void e(String msg) {
    }
}
