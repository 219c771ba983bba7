/*
 * Adds 0.5 before truncating so the result rounds; with density 2.75, 10 dp gives 27.5 + 0.5 = 28
 * px.
 */
package com.elnovo.bijie.kchart.util;

import android.content.Context;

/**
 * dp 与 px 的换算。
 */
public class KDisplayUtil {

    public static int dip2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
