/*
 * Thin wrappers that build a new SimpleDateFormat on every call, so no formatter is shared between
 * threads. getDate swallows parse errors and returns null. The string-to-string formatDate lets
 * ParseException reach the caller.
 */
package com.elnovo.bijie.kchart.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期与文本的转换（设备时区）。
 */
public class DateUtil {

    /**
     * 文本不符合格式时返回 null。
     */
    public static Date getDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String formatDate(String text, String fromPattern, String toPattern) throws ParseException {
        return new SimpleDateFormat(toPattern).format(new SimpleDateFormat(fromPattern).parse(text));
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
