/*
 * Decides from the server-corrected clock whether quotes should be refreshed, using the time of
 * day only.
 */
package com.elnovo.bijie.common.utils;

import java.util.Calendar;
import java.util.TimeZone;

public class ConfigUtils {

    /**
     * 是否在交易时间内（按服务器时间，北京时间 09:30-11:30、13:00-15:00，与分时图的时间轴一致），
     * 交易时间外不必定时刷新行情
     *
     * @param timeDifference 服务器时间减本地时间（毫秒）
     */
    public static boolean doRefresh(long timeDifference) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        c.setTimeInMillis(System.currentTimeMillis() + timeDifference);
        // Example: 11:29 gives 689, which is inside. 11:30 gives 690, which is outside, because
        // each window's end is exclusive.
        int minutes = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        return (minutes >= 9 * 60 + 30 && minutes < 11 * 60 + 30)
                || (minutes >= 13 * 60 && minutes < 15 * 60);
    }
}
