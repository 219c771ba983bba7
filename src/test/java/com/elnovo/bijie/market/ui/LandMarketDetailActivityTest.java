/*
 * Drives the quote detail screen into its landscape chart screen and checks what that screen
 * draws. The portrait detail is opened through the shared base helpers, its price popup is
 * toggled, and the day chart is chosen. The landscape intent it starts is then built by hand under
 * landscape qualifiers. Indicator choices on the landscape list are checked against numbers
 * recomputed from the stub server's day klines, and tearing the screen down must leave no clock
 * observer registered.
 */
package com.elnovo.bijie.market.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.ContentObserver;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.alibaba.fastjson.JSONArray;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.view.HbClock;
import com.elnovo.bijie.kchart.chart.candle.KLineView;
import com.elnovo.bijie.kchart.entity.KCandleObj;
import com.elnovo.bijie.market.model.MarketModel;

public class LandMarketDetailActivityTest extends MarketDetailTestBase {

    /**
     * Clicks every child whose text equals name, so two equal labels would both be clicked; only
     * children currently attached to the RecyclerView are seen, and each must be a TextView or the
     * cast throws.
     */
    static void clickIndicator(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i)).getText().toString())) {
                list.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void indicatorsPopupThenTapOrFullScreenOpensLandscapeWithIndicatorChoice() throws Exception {
        MarketModel model = row("symbol=BJ1001");
        MarketDetailActivity a = openDetail(model);
        // The same view opens the price popup here, and a second click on it closes the popup.
        a.findViewById(R.id.mRelaClick).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Popup figures must match the list row: limit prices to two decimals, and active buy
        // truncated to an int, so 12.9 would show as "12".
        assertEquals(String.format("%.2f", model.getMaxPrice()), text(popup.getContentView(), "harden"));
        assertEquals(String.format("%.2f", model.getMinPrice()), text(popup.getContentView(), "drop_stop"));
        assertEquals((int) model.getActiveBuy() + "", text(popup.getContentView(), "outside"));
        a.findViewById(R.id.mRelaClick).performClick();
        assertFalse(popup.isShowing());

        a.findViewById(R.id.tv_day).performClick();
        JSONArray days = klines("symbol=BJ1001&interval=1d");
        // Robolectric records started activities instead of running them, so each start is read
        // back with getNextStartedActivity; the tap and the full-screen button must each start the
        // landscape screen.
        tap(KLineChartTest.chart(a, days.size()));
        assertEquals(LandMarketDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.iv_full).performClick(); // 全屏
        Intent land = shadowOf(a).getNextStartedActivity();
        assertEquals(LandMarketDetailActivity.class.getName(), land.getComponent().getClassName());
        // The day interval chosen on the portrait screen must be passed on as cycleCode "DAY".
        assertEquals("DAY", land.getStringExtra("cycleCode"));

        // The qualifier is set before the activity is built so that it inflates its landscape
        // resources.
        RuntimeEnvironment.setQualifiers("+land");
        ActivityController<LandMarketDetailActivity> lc = Robolectric.buildActivity(LandMarketDetailActivity.class, land).setup();
        LandMarketDetailActivity l = lc.get();
        assertEquals("远山茶业", text(l, R.id.tv_title));
        KLineView k = KLineChartTest.chart(l, days.size());
        RecyclerView list = (RecyclerView) l.findViewById(R.id.landRecycleViewType);
        // The indicator list fills asynchronously; all seven labels must be laid out before
        // clickIndicator can find them.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 7);
        clickIndicator(list, "BOLL");
        assertEquals(3, k.getMainNormal());
        // The BOLL middle line at the last candle must equal the mean of column 4 over the last 20
        // day rows; with 30 rows, rows 10 through 29 are summed and divided by 20.
        double sum = 0;
        for (int i = days.size() - 20; i < days.size(); i++) {
            sum += days.getJSONArray(i).getDoubleValue(4);
        }
        KCandleObj mb = k.getMainLineData().get(1).getLineData().get(days.size() - 1);
        assertEquals(sum / 20, mb.getNormValue(), 0.0001);
        clickIndicator(list, "MACD");
        // After MACD the sub chart must hold one entry per day row.
        assertEquals(102, k.getSubNormal());
        assertEquals(days.size(), k.getSubList().size());
        render(k);

        // leaving the landscape screen lets go of its clock
        lc.pause().stop().destroy();
        // startsWith on the class name also matches nested and anonymous classes of HbClock, such
        // as HbClock$1.
        for (ContentObserver o : shadowOf(l.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI)) {
            assertFalse(o.getClass().getName(), o.getClass().getName().startsWith(HbClock.class.getName()));
        }
    }
}
