/*
 * Chart-facing names for number helpers; each delegates to a shared utility except roundUp.
 */
package com.elnovo.bijie.kchart.util;

import com.elnovo.bijie.common.utils.TenThousandUtils;

/**
 * 图表用的数字格式。
 */
public class KNumberUtil {

    /**
     * 小数超过三位时保留三位，与 NumberUtil.beautifulDouble 相同。
     */
    public static String beautifulDouble(double value) {
        return NumberUtil.beautifulDouble(value);
    }

    /**
     * 向上取整，例如 2.1 得 3。
     */
    public static int roundUp(float value) {
        // Math.ceil rounds toward positive infinity, so -2.1 gives -2, not -3.
        return (int) Math.ceil(value);
    }

    /**
     * 大数用万、亿表示，例如 123456 得 "12.35万"。
     */
    public static String formartBigNumber(double value) {
        return TenThousandUtils.toDoubleTenThousand(value);
    }
}
