/*
 * Fixed indicator periods returned by static getters. The Context argument is never read, so every
 * caller gets the same values whatever it passes. Changing a number here changes it for every
 * chart that asks.
 */
package com.elnovo.bijie.kchart.util;

import android.content.Context;

/**
 * 指标参数（常用默认值）。
 */
public class KParamConfig {

    public static int getSmaParam1(Context context) { return 5; }

    public static int getSmaParam2(Context context) { return 10; }

    public static int getSmaParam3(Context context) { return 20; }

    public static int getEmaParam(Context context) { return 12; }

    public static int getBoolTParam(Context context) { return 20; }

    public static int getBoolKParam(Context context) { return 2; }

    public static int getMacdTParam1(Context context) { return 12; }

    public static int getMacdTParam2(Context context) { return 26; }

    public static int getMacdKParam(Context context) { return 9; }

    public static int getKdjKParam(Context context) { return 9; }

    public static int getRsiParam1(Context context) { return 6; }

    public static int getRsiParam2(Context context) { return 12; }

    public static int getRsiParam3(Context context) { return 24; }
}
