/*
 * Exercises the portrait quote detail screen against the stub market server: the time-sharing
 * chart, order book and trade list, the watch-list toggle together with a search for another
 * product, the index variant and its composition popup, touch handling on the time-sharing and
 * depth charts, and replies that arrive late or empty. Each test opens the screen through
 * MarketDetailTestBase and reads the same stub endpoints the screen uses to get its expected
 * values. It then polls with waitFor or idle until the screen's asynchronous replies have been
 * applied. The watch-list store test works on OptionalUtils directly, with no screen.
 */
package com.elnovo.bijie.market.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.utils.OptionalUtils;
import com.elnovo.bijie.kchart.chart.DepthFragment;
import com.elnovo.bijie.kchart.chart.time.DepthView;
import com.elnovo.bijie.kchart.chart.time.TimesView;
import com.elnovo.bijie.market.model.MarketModel;
import com.elnovo.bijie.market.model.MarketRoot;

import stubs.server.MarketRoutes;
import stubs.server.Reply;

public class MarketDetailActivityTest extends MarketDetailTestBase {

    @Test
    public void opensProductWithTimeSharingChartBookAndTrades() throws Exception {
        MarketModel model = row("symbol=BJ1001");
        MarketDetailActivity a = openDetail(model);
        TimesView times = (TimesView) a.findViewById(R.id.timesView);
        JSONArray minutes = klines("symbol=BJ1001&interval=1m&startTime=" + market().openTime());
        // The chart counts as loaded once it holds one point per one-minute kline since the
        // market's open time.
        waitFor(() -> times.getTimeList() != null && times.getTimeList().size() == minutes.size());
        assertEquals(model.getClose(), text(a, R.id.pro_close));
        assertEquals("远山茶业", text(a, R.id.tv_name));
        assertEquals(String.format("%.2f", model.getPrevClose()), text(a, R.id.prevClose));

        JSONObject depth = JSON.parseObject(get("/api/v1/depth?symbol=BJ1001"));
        // "-" is what a book row shows before data arrives; child 1 of a row holds the price and
        // child 2 the quantity.
        waitFor(() -> !"-".equals(text(a.findViewById(R.id.ll_sell_1), 1)));
        assertEquals(depth.getJSONArray("asks").getJSONArray(0).getString(0), text(a.findViewById(R.id.ll_sell_1), 1));
        assertEquals(depth.getJSONArray("bids").getJSONArray(0).getString(0), text(a.findViewById(R.id.ll_buy_1), 1));
        assertEquals(depth.getJSONArray("bids").getJSONArray(0).getString(1), text(a.findViewById(R.id.ll_buy_1), 2));
        JSONArray trades = JSON.parseArray(get("/api/v1/aggTrades?symbol=BJ1001&limit=10"));
        View newest = ((android.view.ViewGroup) a.findViewById(R.id.ll_details)).getChildAt(0);
        waitFor(() -> !"-".equals(text(newest, 1)));
        // The trade list shows the newest trade first, so its first row must match the last
        // element of the aggTrades reply.
        assertEquals(trades.getJSONObject(trades.size() - 1).getString("p"), text(newest, 1));
        render(times);
    }

    @Test
    public void addsToAndRemovesFromWatchListAndSearchesAnotherProduct() throws Exception {
        login("10000001", "abc123");
        // Emptying the stub portfolio makes the button start in its add state, and the add is then
        // checked on the server side too.
        market().portfolio("10000001").clear();
        MarketDetailActivity a = openDetail(row("symbol=BJ1001"));
        assertEquals("加自选", text(a, R.id.tv_optional));
        a.findViewById(R.id.ll_optional).performClick();
        waitFor(() -> "删自选".equals(text(a, R.id.tv_optional)));
        assertEquals("已添加自选", ShadowToast.getTextOfLatestToast());
        assertTrue(market().portfolio("10000001").contains("BJ1001"));

        a.findViewById(R.id.search_but).performClick();
        // peek leaves the recorded start in place; its intent is reused below to hand the search
        // result back.
        Intent search = shadowOf(a).peekNextStartedActivityForResult().intent;
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        ((EditText) s.findViewById(R.id.et_search)).setText("青禾");
        ListView list = (ListView) s.findViewById(R.id.lv_search);
        waitFor(() -> list.getCount() == 1);
        list.performItemClick(null, 0, 0);
        assertTrue(s.isFinishing());
        // Delivers the search screen's result code and intent to the detail screen as the platform
        // would on return.
        shadowOf(a).receiveResult(search, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertEquals("青禾酒业", text(a, R.id.tv_name));
        assertEquals("(BJ1002)", text(a, R.id.tv_code));
        // the button now speaks of the product found, which is not on the list yet
        assertEquals("加自选", text(a, R.id.tv_optional));

        // Each of the two toggles below flips both the button label and the stub portfolio, so
        // after both only BJ1001 from the first add remains.
        Thread.sleep(1100);
        a.findViewById(R.id.ll_optional).performClick();
        waitFor(() -> "删自选".equals(text(a, R.id.tv_optional)));
        assertTrue(market().portfolio("10000001").contains("BJ1002"));
        Thread.sleep(1100);
        a.findViewById(R.id.ll_optional).performClick();
        waitFor(() -> "加自选".equals(text(a, R.id.tv_optional)));
        assertEquals("已删除自选", ShadowToast.getTextOfLatestToast());
        assertEquals("[BJ1001]", market().portfolio("10000001").toString());
    }

    /**
     * A bare model with only symbol and name set, enough for the watch-list store calls.
     */
    static MarketModel symbol(String symbol, String name) {
        MarketModel m = new MarketModel();
        m.setSymbol(symbol);
        m.setName(name);
        return m;
    }

    /**
     * Joins the stored entries as symbol followed by name, separated by spaces; with empty names
     * an entry is just its symbol, and trim drops the trailing space, giving for example "BJ1002
     * BJ3001".
     */
    static String stored() {
        StringBuilder out = new StringBuilder();
        for (MarketModel m : OptionalUtils.getOptionalList()) {
            out.append(m.getSymbol()).append(m.getName()).append(' ');
        }
        return out.toString().trim();
    }

    /** Stores BJ1001 BJ1002 BJ1001 BJ3001, as addOptional (which does not look first) leaves them. */
    static void storeTwice() {
        OptionalUtils.setOptionalList(new ArrayList<MarketModel>());
        for (String s : new String[] { "BJ3001", "BJ1001", "BJ1002", "BJ1001" }) {
            OptionalUtils.addOptional(symbol(s, ""));
        }
    }

    /** Deleting, updating or pinning a symbol stored twice takes both copies and leaves the rest. */
    @Test
    public void watchListStoreHandlesASymbolStoredTwice() {
        SharedPreferencesManager.setUserId("10000001");
        storeTwice();
        OptionalUtils.deleteOptional(symbol("BJ1001", ""));
        assertEquals("BJ1002 BJ3001", stored());
        storeTwice();
        // Updating must rename the symbol and collapse its two copies into one entry that keeps
        // the front place.
        OptionalUtils.updateOptional(symbol("BJ1001", "新"));
        assertEquals("BJ1001新 BJ1002 BJ3001", stored());
        storeTwice();
        // Pinning gives the same string because BJ1001 already led the list; what is checked is
        // that the two copies become one and the others keep their order.
        OptionalUtils.setTopOptional(symbol("BJ1001", "新"));
        assertEquals("BJ1001新 BJ1002 BJ3001", stored());
    }

    @Test
    public void opensIndexWithItsCompositionPopup() throws Exception {
        MarketModel index = row("indexId=1");
        MarketDetailActivity a = openDetail(index);
        TimesView times = (TimesView) a.findViewById(R.id.timesView);
        JSONArray minutes = JSON.parseArray(get("/api/v1/indexKlines?indexId=1&interval=1m&startTime=" + market().openTime()));
        waitFor(() -> times.getTimeList() != null && times.getTimeList().size() == minutes.size());
        assertEquals(index.getClose(), text(a, R.id.pro_close));
        // Both the bottom trading bar and the fivedaslayout block must be hidden for an index.
        assertEquals(View.GONE, a.findViewById(R.id.ll_bottom).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.fivedaslayout).getVisibility());

        a.findViewById(R.id.img_pull).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Each constituent is counted as up, below or flat by the sign of close minus previous
        // close; closes 10.5, 9.8 and 10.0 against 10.0 give "1/1/1".
        int up = 0, below = 0, flat = 0;
        for (MarketModel m : JSON.parseObject(get("/exchange/public/getSymbolByIndexId?indexId=1"), MarketRoot.class).getData()) {
            double move = Double.parseDouble(m.getClose()) - m.getPrevClose();
            up += move > 0 ? 1 : 0;
            below += move < 0 ? 1 : 0;
            flat += move == 0 ? 1 : 0;
        }
        String counts = up + "/" + below + "/" + flat;
        waitFor(() -> counts.equals(text(popup, "up") + "/" + text(popup, "below") + "/" + text(popup, "flat")));
        assertEquals(index.getHigh(), text(popup, "highest"));
        render(times);
    }

    @Test
    public void tradeDetailsShowFractionalQuantities() throws Exception {
        // This 0.5 trade is made before the screen opens, so it reaches the screen through the
        // initial trade list.
        market().trade("BJ2001", market().lastPrice("BJ2001"), 0.5, true);
        MarketDetailActivity a = openDetail(row("symbol=BJ2001"));
        ViewGroup details = (ViewGroup) a.findViewById(R.id.ll_details);
        waitFor(() -> "0.5".equals(text(details.getChildAt(0), 2)));
        // and a trade that comes over the socket
        waitFor(() -> {
            // A fresh 1.25 trade is made and the main looper idled on every poll, so the trades
            // keep coming until one is shown at the top of the list.
            market().trade("BJ2001", market().lastPrice("BJ2001"), 1.25, false);
            ShadowLooper.idleMainLooper();
            return "1.25".equals(text(details.getChildAt(0), 2));
        });
    }

    @Test
    public void timeSharingCrossLineStaysOnTheTouchedMinuteAsTheChartRedraws() throws Exception {
        MarketDetailActivity a = openDetail(row("symbol=BJ1001"));
        TimesView times = (TimesView) a.findViewById(R.id.timesView);
        JSONArray minutes = klines("symbol=BJ1001&interval=1m&startTime=" + market().openTime());
        waitFor(() -> times.getTimeList() != null && times.getTimeList().size() == minutes.size());
        // the fourth minute's point: three steps of 239 across the width inside the two borders
        float border = a.getResources().getDisplayMetrics().density;
        // With density 1.0 and a width of 480, x = 1 + 3 * 478 / 239 = 7 px.
        float x = border + 3 * (times.getWidth() - 2 * border) / 239;
        long t = SystemClock.uptimeMillis();
        times.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 50, 0));
        // Advances the main looper by 250 ms so touch handling that was posted with a delay runs
        // before the label is read.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        hm.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // The expected label is the column-0 timestamp of minute row 3, formatted as hours and
        // minutes in GMT+8.
        String minute = hm.format(minutes.getJSONArray(3).getLongValue(0));
        View panel = a.findViewById(R.id.ll_cross_text_times);
        // The label must stay on the same minute after every redraw, not just the first.
        for (int redraw = 0; redraw < 3; redraw++) {
            render(times);
            assertEquals(minute, text(panel, "tv_time"));
        }
    }

    /** A touch at a point of the view, sent through the window as the screen sends it. */
    static void touch(Activity a, View v, long down, long t, int action, float x, float y) {
        // getLocationInWindow turns the view-local point into window coordinates, because the
        // event enters at the decor view and is routed down by position.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, t, action, at[0] + x, at[1] + y, 0));
    }

    /** The depth chart, which no screen starts, put in the detail screen's chart area. */
    @Test
    public void depthChartLoadsBookAndTradesAndShowsItsCrossAfterALongPress() throws Exception {
        market().trade("BJ1002", market().lastPrice("BJ1002"), 0.5, true);
        MarketModel model = row("symbol=BJ1002");
        MarketDetailActivity a = openDetail(model);
        Bundle args = new Bundle();
        args.putString("symbol", model.getSymbol());
        args.putString("close", model.getClose());
        args.putString("prevClose", model.getPrevClose() + "");
        // commitNow runs the transaction at once, so the fragment's view can be found on the next
        // line.
        a.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, DepthFragment.newInstance(args)).commitNow();
        DepthView depth = (DepthView) a.findViewById(R.id.depthView);
        waitFor(() -> depth.getStockData() != null);
        JSONObject book = JSON.parseObject(get("/api/v1/depth?symbol=BJ1002"));
        // The depth view must hold one ask entry per ask level of the stub book.
        assertEquals(book.getJSONArray("asks").size(), depth.getStockData().getAsksList().size());
        assertEquals("0.5", text(((ViewGroup) a.findViewById(R.id.ll_details)).getChildAt(0), 2));

        // a long press with a small move on the way, as a finger makes
        float x = depth.getWidth() / 2f, y = depth.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and then a 3 px move 100 ms later, both with down time t, followed by 1100 ms of
        // looper time, so the long-press delay passes while the finger is still held.
        touch(a, depth, t, t, MotionEvent.ACTION_DOWN, x, y);
        touch(a, depth, t, t + 100, MotionEvent.ACTION_MOVE, x + 3, y + 3);
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        render(depth);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_cross_text_kline).getVisibility());
    }

    @Test
    public void searchedProductStaysWhenTheOldProductsReplyComesLate() throws Exception {
        // detail returns the controller unstarted so that the test can drive the lifecycle one
        // step at a time.
        ActivityController<MarketDetailActivity> c = detail(row("symbol=BJ1001"));
        MarketDetailActivity a = c.setup().get();
        waitFor(() -> "远山茶业".equals(text(a, R.id.tv_name)));
        a.findViewById(R.id.search_but).performClick();
        Intent search = shadowOf(a).peekNextStartedActivityForResult().intent;
        c.pause().stop();
        // back from the search: onStart asks for BJ1001 again before the result hands over BJ1002
        c.restart();
        // The result carries the BJ1002 row under the same extra key that detail uses to launch
        // the screen.
        shadowOf(a).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("mMarketModel", row("symbol=BJ1002")));
        c.resume();
        assertEquals("青禾酒业", text(a, R.id.tv_name));
        // The reply for BJ1001 asked for on restart can arrive during this second; name and code
        // must still belong to BJ1002 afterwards.
        idle(1000);
        assertEquals("青禾酒业", text(a, R.id.tv_name));
        assertEquals("(BJ1002)", text(a, R.id.tv_code));
    }

    @Test
    public void emptyRepliesLeaveTheIndexDetailAndItsPopupOpen() throws Exception {
        MarketModel index = row("indexId=1");
        // Both routes now answer with an empty body, yet the screen and the index popup must stay
        // open.
        server.route("/exchange/public/product", req -> Reply.text(""));
        server.route("/exchange/public/getSymbolByIndexId", req -> Reply.text(""));
        try {
            MarketDetailActivity a = openDetail(index);
            a.findViewById(R.id.img_pull).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            idle(1000);
            assertTrue(popup.isShowing());
            assertFalse(a.isFinishing());
        } finally {
            // Restores the stub's usual market routes on the static server even when an assertion
            // fails, so later tests get normal replies.
            new MarketRoutes().register(server);
        }
    }
}
