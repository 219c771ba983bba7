/*
 * Checks the record screens of a logged-in user against the fake server: positions, orders,
 * trades, allotments, lucky draws and subscriptions. Pull-list screens start their first load 200
 * ms after opening, so pullList idles the main looper past that. column reads one text view per
 * data row through the adapter. pickStart sets the start date through the dialog's DatePicker.
 * Given a list, it forces a layout between the date change and the server reply. newDateKeepsRows
 * uses this to check that row counts survive that order.
 */
package com.elnovo.bijie.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.widget.pulltorefresh.library.PullToRefreshListView;

public class RecordsTest extends AccountTestBase {

    /** The text of one view in each row of the list, the pull list's header and footer left out. */
    private static List<String> column(ListView list, int id) {
        List<String> out = new ArrayList<String>();
        // With headers or footers, the adapter wraps the data and its count includes them, so they
        // are cut from both ends. For example, 1 header, 3 rows and 1 footer give indexes 1 to 3.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            // A null convertView makes getView build a fresh row each time, so reading never
            // disturbs the list's own row views.
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return out;
    }

    /** The pull list of a record screen, after the screen's first load (200 ms after it opens) has started. */
    private static ListView pullList(Activity a) {
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return ((PullToRefreshListView) a.findViewById(R.id.mPullView)).getRefreshableView();
    }

    private static DatePicker picker(View v) {
        if (v instanceof DatePicker) {
            return (DatePicker) v;
        }
        // The search is depth-first, and the first DatePicker found in child order wins. A view
        // that is no ViewGroup runs no loop and gives null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            DatePicker p = picker(((ViewGroup) v).getChildAt(i));
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    /** Taps the start date and picks the day that many days back in the date dialog. */
    private static void pickStart(Activity a, int daysBack) {
        pickStart(a, daysBack, null);
    }

    /** The same, and then a layout pass of the list (if one is given) before the new rows come in. */
    private static void pickStart(Activity a, int daysBack, ListView list) {
        click(a, R.id.startTime);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Calendar day = Calendar.getInstance();
        // add carries into the month. For example, 20 days back from the 15th of a month that
        // follows a 30-day month lands on the 25th of that earlier month.
        day.add(Calendar.DAY_OF_MONTH, -daysBack);
        picker(dialog.getWindow().getDecorView()).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        if (list != null) {
            // the button's own task sets the date; the list then lays out before any reply is taken
            for (int i = 0; i < 100 && !text(a, R.id.startTimeTv).equals(String.format("%tF", day)); i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            // One extra pixel at the bottom changes the bounds, so the list lays out again over
            // whatever rows its adapter holds at that moment.
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() + 1);
        }
        ShadowLooper.idleMainLooper();
        assertEquals(String.format("%tF", day), text(a, R.id.startTimeTv));
    }

    @Test
    public void listsPositions() {
        login("10000001", "abc123");
        UserTradingPositionActivity positions = open(UserTradingPositionActivity.class, null);
        ListView list = (ListView) positions.findViewById(R.id.mListView);
        // This screen's list has no pull wrapper and starts without an adapter, so the test waits
        // for one before reading rows.
        waitFor(() -> list.getAdapter() != null);
        assertEquals("远山茶业", column(list, R.id.name).get(0));
        assertEquals("120", column(list, R.id.number).get(0));
        assertEquals("1500.00", column(list, R.id.market_value).get(0));
        assertEquals("200.00", column(list, R.id.profit).get(0));
    }

    @Test
    public void orderAndTradeHistoryFollowThePickedDates() {
        login("10000001", "abc123");
        HistoricalCommissionActivity orders = open(HistoricalCommissionActivity.class, null);
        ListView list = pullList(orders);
        waitFor(() -> column(list, R.id.name).contains("云川药材"));
        pickStart(orders, 20);
        // Both conditions are waited on together, so the wait ends only once the old row is gone
        // and the new one is in, that is, after the reload.
        waitFor(() -> !column(list, R.id.name).contains("云川药材") && column(list, R.id.name).contains("青禾酒业"));
        int filled = column(list, R.id.name).indexOf("远山茶业");
        // order price 12.00, filled on average at 11.80
        assertEquals("12.00", column(list, R.id.wtj).get(filled));
        assertEquals("11.80", column(list, R.id.cjj).get(filled));
        assertEquals("全部成交", column(list, R.id.type).get(filled));

        TransactionDetailsActivity trades = open(TransactionDetailsActivity.class, null);
        ListView fills = pullList(trades);
        waitFor(() -> column(fills, R.id.name).contains("云川药材"));
        pickStart(trades, 20);
        // List.equals compares elements, so the ArrayList from column matches only when it holds
        // exactly that one name.
        waitFor(() -> column(fills, R.id.name).equals(java.util.Collections.singletonList("远山茶业")));
        assertEquals("1.18", column(fills, R.id.shouxufei).get(0));
    }

    @Test
    public void aNewDateWhileRowsShowKeepsEachListSound() {
        login("10000001", "abc123");
        HistoricalCommissionActivity orders = open(HistoricalCommissionActivity.class, null);
        // The expected counts (3, 2, 2, then 1 for lucky draws) are what each list must show both
        // before and after the start moves 60 days back.
        newDateKeepsRows(orders, pullList(orders), 3);
        TransactionDetailsActivity trades = open(TransactionDetailsActivity.class, null);
        newDateKeepsRows(trades, pullList(trades), 2);
        UserDistributionActivity allotments = open(UserDistributionActivity.class, null);
        newDateKeepsRows(allotments, pullList(allotments), 2);
        UserLuckyQueryActivity lucky = open(UserLuckyQueryActivity.class, null);
        // The lucky-draw list is a plain ListView with id mListview, not a pull list, so it is
        // found directly and waited on for an adapter.
        ListView won = (ListView) lucky.findViewById(R.id.mListview);
        waitFor(() -> won.getAdapter() != null);
        newDateKeepsRows(lucky, won, 1);
    }

    /** Rows shown, then a new start date whose list is laid out before the server answers. */
    private static void newDateKeepsRows(Activity a, ListView list, int rows) {
        waitFor(() -> column(list, R.id.name).size() == rows);
        pickStart(a, 60, list);
        waitFor(() -> column(list, R.id.name).size() == rows);
    }

    @Test
    public void allotmentsAndWinningLots() {
        login("10000001", "abc123");
        UserDistributionActivity allotments = open(UserDistributionActivity.class, null);
        ListView list = pullList(allotments);
        waitFor(() -> column(list, R.id.name).size() == 2);
        assertEquals("[200001, 300001]", column(list, R.id.qsph).toString());
        assertEquals("[10, --]", column(list, R.id.numbers).toString());
        UserLuckyQueryActivity lucky = open(UserLuckyQueryActivity.class, null);
        ListView won = (ListView) lucky.findViewById(R.id.mListview);
        waitFor(() -> won.getAdapter() != null && column(won, R.id.name).size() == 1);
        assertEquals("中签", column(won, R.id.pro_img).get(0));
    }

    @Test
    public void subscriptionRecords() {
        login("10000001", "abc123");
        UserRaiseRecordActivity records = open(UserRaiseRecordActivity.class, null);
        ListView list = (ListView) records.findViewById(R.id.mListView);
        waitFor(() -> list.getAdapter() != null);
        // containsAll ignores order and extra rows, so each of the three kinds only has to appear
        // at least once.
        assertTrue(column(list, R.id.pro_img).containsAll(java.util.Arrays.asList("抢购", "中签", "配售")));
    }
}
