/*
 * Shows short toasts, either in the default position or at a given gravity with pixel offsets from
 * it.
 */
package com.elnovo.bijie.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastManager {

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 指定位置显示，如 Gravity.CENTER, 0, 10
     */
    public static void show(Context context, String msg, int gravity, int xOffset, int yOffset) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        // setGravity must come before show to take effect.
        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
    }
}
