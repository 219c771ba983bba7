/*
 * Builds a new DecimalFormat on each call, using the default locale's symbols; "0.00" gives two
 * fixed decimals.
 */
package com.elnovo.bijie.common.view;

import java.text.DecimalFormat;

public class RiseNumberUtils {

    /**
     * @param pattern 如 "0.00"、"##0.00"
     */
    public static DecimalFormat format(String pattern) {
        return new DecimalFormat(pattern);
    }
}
