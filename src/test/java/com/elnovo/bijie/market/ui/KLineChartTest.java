/*
 * Checks the candle chart inside MarketDetailActivity against the stub server. chart polls until
 * the KLineView holds as many candles as the server returns for an interval, and each test then
 * drives the cycle buttons, touch events or trades. Live updates are checked by trading until the
 * pushed candle reaches the chart. Stream cleanup is checked by counting server clients per stream
 * path after switching charts quickly, and line drawing by recording drawLine calls on a Canvas
 * subclass. openDetail, row, klines, text and market come from MarketDetailTestBase.
 */
package com.elnovo.bijie.market.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONArray;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.kchart.chart.candle.KLineView;
import com.elnovo.bijie.kchart.entity.KCandleObj;
import com.elnovo.bijie.kchart.entity.KLineObj;
import com.elnovo.bijie.kchart.util.KParseUtils;
import com.elnovo.bijie.market.model.MarketModel;

public class KLineChartTest extends MarketDetailTestBase {

    /** The chart once it holds as many candles as the server has for the interval. */
    static KLineView chart(Activity a, int candles) {
        // Looks the view up again on every poll, since switching cycles may replace the view that
        // holds the chart.
        waitFor(() -> {
            KLineView k = (KLineView) a.findViewById(R.id.klineView);
            return k != null && k.getkCandleObjList() != null && k.getkCandleObjList().size() == candles;
        });
        return (KLineView) a.findViewById(R.id.klineView);
    }

    @Test
    public void switchesMinuteWeekAndDayCyclesAndLiveKlineMovesLastCandle() throws Exception {
        MarketDetailActivity a = openDetail(row("symbol=BJ1002"));
        // Each entry holds the popup item's id name, the server interval, and the label the
        // selector must show after that pick.
        String[][] cycles = {{"tv_1m", "1m", "1分"}, {"tv_5m", "5m", "5分"}, {"tv_15m", "15m", "15分"},
                {"tv_30m", "30m", "30分"}, {"tv_60m", "1h", "60分"}};
        for (String[] c : cycles) {
            a.findViewById(R.id.tv_select_time).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // Resolves the item id from its name at run time, since the names are kept as strings.
            popup.getContentView().findViewById(a.getResources().getIdentifier(c[0], "id", a.getPackageName())).performClick();
            chart(a, klines("symbol=BJ1002&interval=" + c[1]).size());
            assertEquals(c[2], text(a, R.id.tv_select_time));
        }
        a.findViewById(R.id.tv_week).performClick();
        chart(a, klines("symbol=BJ1002&interval=1w").size());
        a.findViewById(R.id.tv_day).performClick();
        int days = klines("symbol=BJ1002&interval=1d").size();
        KLineView k = chart(a, days);
        // Choosing day puts the minute selector back to its default label.
        assertEquals("分钟", text(a, R.id.tv_select_time));

        // Offsets the last price and rounds to cents, e.g. 12.50 gives 12.87, so the pushed close
        // differs from the current one and can be compared exactly as a double.
        double price = Math.round((market().lastPrice("BJ1002") + 0.37) * 100) / 100.0;
        // the socket connects on its own: trade until the pushed candle has reached the chart
        waitFor(() -> {
            // Trades on every poll with volume 100, so the day's volume keeps growing while the
            // test waits.
            market().trade("BJ1002", price, 100, false);
            ShadowLooper.idleMainLooper();
            return k.getkCandleObjList().get(days - 1).getClose() == price;
        });
        // Column 5 of a kline row is the volume; it is read after the trades, so it includes them,
        // and the chart must catch up to it.
        double volume = klines("symbol=BJ1002&interval=1d").getJSONArray(days - 1).getDoubleValue(5);
        waitFor(() -> k.getkCandleObjList().get(days - 1).getVol() == volume);
        // Live trades change the last candle in place and never add one.
        assertEquals(days, k.getkCandleObjList().size());
        assertTrue(k.getkCandleObjList().get(days - 1).getHigh() >= price);
    }

    @Test
    public void longPressShowsCrossLineWithTheCandleValues() throws Exception {
        MarketDetailActivity a = openDetail(row("symbol=BJ2001"));
        a.findViewById(R.id.tv_day).performClick();
        JSONArray days = klines("symbol=BJ2001&interval=1d");
        KLineView k = chart(a, days.size());
        // Renders before the touch so the press lands on a drawn chart, and renders again
        // afterwards so the panel shows the picked candle.
        render(k);
        long t = SystemClock.uptimeMillis();
        // Two pixels from the right edge lands on the last candle.
        float x = k.getWidth() - 2;
        k.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 50, 0));
        // Holding the press for 250 ms makes it a long press, which shows the cross line.
        ShadowLooper.idleMainLooper(250, java.util.concurrent.TimeUnit.MILLISECONDS);
        render(k);
        View panel = a.findViewById(R.id.ll_cross_text_kline);
        assertEquals(View.VISIBLE, panel.getVisibility());
        JSONArray last = days.getJSONArray(days.size() - 1);
        // Columns 1 to 4 of the server row are open, high, low and close, and the volume is shown
        // as a whole number.
        assertEquals(last.getDoubleValue(1), Double.parseDouble(text(a, R.id.tv_open)), 0.0001);
        assertEquals(last.getDoubleValue(2), Double.parseDouble(text(a, R.id.tv_high)), 0.0001);
        assertEquals(last.getDoubleValue(3), Double.parseDouble(text(a, R.id.tv_low)), 0.0001);
        assertEquals(last.getDoubleValue(4), Double.parseDouble(text(a, R.id.tv_close_kline)), 0.0001);
        assertEquals((int) last.getDoubleValue(5) + "", text(a, R.id.tv_volume_kline));

        // Lifting the finger hides the panel again.
        k.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, 50, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, panel.getVisibility());
    }

    /**
     * Leaves each chart at once, before its replies have come: week (the saved choice), time-sharing,
     * 1 minute, day, then week again. None of the left charts' streams may be open afterwards.
     */
    static MarketDetailActivity switchChartsQuickly(MarketModel model) {
        // Saves week as the chosen mode, so the screen opens on the week chart.
        SharedPreferencesManager.setKlineModeChoose("WEEK");
        MarketDetailActivity a = openDetail(model);
        a.findViewById(R.id.tv_1m).performClick();
        // executePendingTransactions makes each switch take effect at once, before any reply to
        // the previous chart can arrive.
        a.getSupportFragmentManager().executePendingTransactions();
        a.findViewById(R.id.tv_select_time).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_1m).performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        a.findViewById(R.id.tv_day).performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        a.findViewById(R.id.tv_week).performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        return a;
    }

    @Test
    public void chartsLeftBeforeTheirRepliesOpenNoSocket() throws Exception {
        MarketDetailActivity a = switchChartsQuickly(row("symbol=BJ2002"));
        chart(a, klines("symbol=BJ2002&interval=1w").size());
        // Waits until the week stream has a client, then idles so that any late connects from the
        // left charts would show up.
        waitFor(() -> server.clients("/BJ2002@kline_1w") > 0);
        idle(2000);
        // Every stream other than the week kline belongs to a chart that was left, and must have
        // no client.
        for (String left : new String[]{"@kline_1d", "@kline_1m", "@depth", "@aggTrade"}) {
            assertEquals(left, 0, server.clients("/BJ2002" + left));
        }
    }

    @Test
    public void chartsLeftBeforeTheirRequestsFailShowNothing() throws Exception {
        MarketModel model = row("symbol=BJ2002");
        model.setSymbol("BJ2999"); // not on the server: every chart request fails
        switchChartsQuickly(model);
        // Counts toasts from here on, so only failures from this switching are seen.
        int before = ShadowToast.shownToastCount();
        waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
        // Idles further so that late failures from the left charts would add toasts.
        idle(1000);
        // only the chart on screen says so
        assertEquals(before + 1, ShadowToast.shownToastCount());
    }

    /** RSI is exactly 0 after a run of declines: the other points keep their candles' slots. */
    @Test
    public void subLineWithZeroValuesKeepsEachPointOnItsCandle() throws Exception {
        MarketDetailActivity a = openDetail(row("symbol=BJ1002"));
        a.findViewById(R.id.tv_day).performClick();
        KLineView k = chart(a, klines("symbol=BJ1002&interval=1d").size());
        // Takes the first line of the RSI set computed with periods 6, 12 and 24.
        List<KCandleObj> rsi = KParseUtils.getRsiLineDatas(k.getkCandleObjList(), 6, 12, 24).get(0).getLineData();
        List<KCandleObj> withZeros = new ArrayList<>();
        for (KCandleObj o : rsi) {
            // Copies only the values into new objects, so setting zeros leaves the first line
            // untouched.
            KCandleObj c = new KCandleObj();
            c.setNormValue(o.getNormValue());
            withZeros.add(c);
        }
        int last = rsi.size() - 1;
        // Zeros at the last point and at three before it, as after a run of declines.
        withZeros.get(last).setNormValue(0);
        withZeros.get(last - 3).setNormValue(0);
        // The two lines get distinct colors, so their drawLine calls can be told apart by paint
        // color.
        k.setSubLineData(Arrays.asList(new KLineObj<KCandleObj>("RSI6", 0xff000001, rsi),
                new KLineObj<KCandleObj>("RSI6", 0xff000002, withZeros)));
        k.setSubNormal(100);
        Map<Integer, List<float[]>> lines = new HashMap<>();
        // Records each segment's x endpoints by paint color instead of drawing pixels.
        k.draw(new Canvas(Bitmap.createBitmap(k.getWidth(), k.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
                lines.computeIfAbsent(paint.getColor(), c -> new ArrayList<>()).add(new float[]{x1, x2});
            }
        });
        float step = 0, left = Float.MAX_VALUE, zerosLeft = Float.MAX_VALUE;
        for (float[] l : lines.get(0xff000001)) {
            // The widest segment of the full line gives the spacing between neighbouring candles,
            // and its smallest x gives the first point's slot.
            step = Math.max(step, Math.abs(l[1] - l[0]));
            left = Math.min(left, Math.min(l[0], l[1]));
        }
        for (float[] l : lines.get(0xff000002)) {
            // A segment wider than one step would mean a zero point was skipped and its neighbours
            // joined across it; 0.01 allows for rounding.
            assertTrue("joins only neighbouring candles", Math.abs(l[1] - l[0]) <= step + 0.01f);
            zerosLeft = Math.min(zerosLeft, Math.min(l[0], l[1]));
        }
        // Both lines start at the same x, so the zero values shift no point off its candle.
        assertEquals(left, zerosLeft, 0.01f);
    }
}
