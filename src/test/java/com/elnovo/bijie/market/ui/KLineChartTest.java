package com.elnovo.bijie.market.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.alibaba.fastjson.JSONArray;
import com.elnovo.bijie.R;
import com.elnovo.bijie.kchart.chart.candle.KLineView;

public class KLineChartTest extends MarketDetailTestBase {

    /** The chart once it holds as many candles as the server has for the interval. */
    static KLineView chart(Activity a, int candles) {
        waitFor(() -> {
            KLineView k = (KLineView) a.findViewById(R.id.klineView);
            return k != null && k.getkCandleObjList() != null && k.getkCandleObjList().size() == candles;
        });
        return (KLineView) a.findViewById(R.id.klineView);
    }

    @Test
    public void switchesMinuteWeekAndDayCyclesAndLiveKlineMovesLastCandle() throws Exception {
        MarketDetailActivity a = openDetail(row("symbol=BJ1002"));
        String[][] cycles = {{"tv_1m", "1m", "1分"}, {"tv_5m", "5m", "5分"}, {"tv_15m", "15m", "15分"},
                {"tv_30m", "30m", "30分"}, {"tv_60m", "1h", "60分"}};
        for (String[] c : cycles) {
            a.findViewById(R.id.tv_select_time).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            popup.getContentView().findViewById(a.getResources().getIdentifier(c[0], "id", a.getPackageName())).performClick();
            chart(a, klines("symbol=BJ1002&interval=" + c[1]).size());
            assertEquals(c[2], text(a, R.id.tv_select_time));
        }
        a.findViewById(R.id.tv_week).performClick();
        chart(a, klines("symbol=BJ1002&interval=1w").size());
        a.findViewById(R.id.tv_day).performClick();
        int days = klines("symbol=BJ1002&interval=1d").size();
        KLineView k = chart(a, days);
        assertEquals("分钟", text(a, R.id.tv_select_time));

        double price = Math.round((market().lastPrice("BJ1002") + 0.37) * 100) / 100.0;
        // the socket connects on its own: trade until the pushed candle has reached the chart
        waitFor(() -> {
            market().trade("BJ1002", price, 100, false);
            ShadowLooper.idleMainLooper();
            return k.getkCandleObjList().get(days - 1).getClose() == price;
        });
        double volume = klines("symbol=BJ1002&interval=1d").getJSONArray(days - 1).getDoubleValue(5);
        waitFor(() -> k.getkCandleObjList().get(days - 1).getVol() == volume);
        assertEquals(days, k.getkCandleObjList().size());
        assertTrue(k.getkCandleObjList().get(days - 1).getHigh() >= price);
    }

    @Test
    public void longPressShowsCrossLineWithTheCandleValues() throws Exception {
        MarketDetailActivity a = openDetail(row("symbol=BJ2001"));
        a.findViewById(R.id.tv_day).performClick();
        JSONArray days = klines("symbol=BJ2001&interval=1d");
        KLineView k = chart(a, days.size());
        render(k);
        long t = SystemClock.uptimeMillis();
        float x = k.getWidth() - 2;
        k.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 50, 0));
        ShadowLooper.idleMainLooper(250, java.util.concurrent.TimeUnit.MILLISECONDS);
        render(k);
        View panel = a.findViewById(R.id.ll_cross_text_kline);
        assertEquals(View.VISIBLE, panel.getVisibility());
        JSONArray last = days.getJSONArray(days.size() - 1);
        assertEquals(last.getDoubleValue(1), Double.parseDouble(text(a, R.id.tv_open)), 0.0001);
        assertEquals(last.getDoubleValue(2), Double.parseDouble(text(a, R.id.tv_high)), 0.0001);
        assertEquals(last.getDoubleValue(3), Double.parseDouble(text(a, R.id.tv_low)), 0.0001);
        assertEquals(last.getDoubleValue(4), Double.parseDouble(text(a, R.id.tv_close_kline)), 0.0001);
        assertEquals((int) last.getDoubleValue(5) + "", text(a, R.id.tv_volume_kline));

        k.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, 50, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, panel.getVisibility());
    }
}
