/*
 * Replaces a value only when it is null; any other string, even a blank one, comes back unchanged.
 */
package com.elnovo.bijie.kchart.util;

/**
 * 空值替换。
 */
public class ConvertUtil {

    public static String NVL(String value, String fallback) {
        return value == null ? fallback : value;
    }
}
