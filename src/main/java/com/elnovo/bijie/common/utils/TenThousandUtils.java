/*
 * Formats numbers in Chinese units: values above 100000000 become 亿 and values above 10000 become
 * 万, both with two decimals.
 */
package com.elnovo.bijie.common.utils;

import java.text.DecimalFormat;

/**
 * 万元转换
 */
public class TenThousandUtils {

    /**
     *
     * @param value 原始数字
     * @return
     */
    public static String toIntTenThousand(double value) {
        DecimalFormat df = new DecimalFormat("0.00");
        String result;
        // Example: 123456 gives "12.35万" and 250000000 gives "2.50亿"; exactly 10000 is not above
        // the bound and stays "10000".
        if (value > 100000000) {
            double data = value / 100000000;
            result = df.format(data) + "亿";
        } else if (value > 10000) {
            double data = value / 10000;
            result = df.format(data) + "万";
        } else {
            // The cast truncates, so 9999.9 gives "9999"; negative values always take this branch.
            result = (int) value + "";
        }
        return result;
    }

    public static String toDoubleTenThousand(double value) {
        DecimalFormat df = new DecimalFormat("0.00");
        String result;
        if (value > 100000000) {
            double data = value / 100000000;
            result = df.format(data) + "亿";
        } else if (value > 10000) {
            double data = value / 10000;
            result = df.format(data) + "万";
        } else {
            // Same bounds, but small values keep two decimals: 9999.9 gives "9999.90".
            result = df.format(value);
        }
        return result;
    }

}
