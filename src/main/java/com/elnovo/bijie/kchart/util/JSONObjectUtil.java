/*
 * Delegates to org.json optBoolean, which also accepts the strings "true" and "false" regardless
 * of case.
 */
package com.elnovo.bijie.kchart.util;

import org.json.JSONObject;

/**
 * JSON 取值，缺失或类型不符时给默认值。
 */
public class JSONObjectUtil {

    public static boolean getBoolean(JSONObject object, String key, boolean defaultValue) {
        return object.optBoolean(key, defaultValue);
    }
}
