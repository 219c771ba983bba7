/*
 * One static timestamp is shared by every caller. Blocked clicks do not move it, so a tap 1000 ms
 * after the last allowed one passes.
 */
package com.elnovo.bijie.common.utils;

public class OnClickUtils {

    private static final long INTERVAL = 1000;

    private static long lastClickTime;

    /**
     * 距上一次放行的点击不到1秒时返回true（防止重复点击）
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < INTERVAL) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
