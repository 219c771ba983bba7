/*
 * Forwards error-level logs to android.util.Log only when VersionConfig.stopLog is false. That
 * flag is a constant true, so both methods currently print nothing. The one-argument form tags its
 * entries with "Logger".
 */
package com.elnovo.bijie.common.utils;

import android.util.Log;

import com.elnovo.bijie.common.config.VersionConfig;

/**
 * 日志类
 *
 */
public class Logger {

    public static final String TAG = Logger.class.getSimpleName();

    /**
     * 日志简化方法
     *
     * @param msg
     */
    public static void e(String msg) {
        if (!VersionConfig.stopLog) {
            Log.e(TAG, msg);
        }
    }

    /**
     * 日志简化方法
     *
     * @param tag
     * @param msg
     */
    public static void e(String tag, String msg) {
        if (!VersionConfig.stopLog) {
            Log.e(tag, msg);
        }
    }

}
