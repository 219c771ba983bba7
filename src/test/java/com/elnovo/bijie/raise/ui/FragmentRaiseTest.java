/*
 * Hosts FragmentRaise in a bare FragmentActivity with a logged-in user and checks the project list
 * it loads from the stub server. Rows are read from the list's adapter, which wraps the projects
 * between a header and a footer, so project rows start at position 1. After a purchase made
 * directly on the server, a drag gesture must refresh the list to the lowered remainder. A row
 * click must open RaiseDetailsActivity with that row's project, and a refresh answered with no
 * projects must clear the rows.
 */
package com.elnovo.bijie.raise.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.view.XListView;
import com.elnovo.bijie.raise.RaiseTestBase;
import com.elnovo.bijie.raise.model.RaiseModel;

import stubs.server.Handler;
import stubs.server.Reply;

public class FragmentRaiseTest extends RaiseTestBase {

    @Test
    public void listLoadsRefreshesAndOpensDetails() throws Exception {
        loginNewUser("1000.00");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentRaise()).commitNow();
        XListView list = (XListView) host.findViewById(R.id.raise_list_view);
        // header, the four projects not in status 10/60/70/71, footer
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
        // Position 1 is the first project, because position 0 is the header.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("普洱茶饼2017", text(row, R.id.name));
        assertEquals("配售中", text(row, R.id.state));
        assertEquals("100.00", text(row, R.id.price));
        row = list.getAdapter().getView(2, null, list);
        assertEquals("申购中", text(row, R.id.state));
        assertEquals("50.00", text(row, R.id.price));
        // The remainder before the purchase; the refresh must lower it by exactly the 5 bought
        // below.
        int left = Integer.parseInt(text(row, R.id.number));

        // The purchase goes straight to the server, so the list can learn of it only through a
        // refresh.
        assertEquals(Boolean.TRUE, buy("2", 5).getBoolean("success"));
        long t = SystemClock.uptimeMillis();
        // Pressing at y=10, dragging to y=400 and releasing pulls the list down by 390 pixels, the
        // pull-to-refresh gesture; all three events carry the same down time t, as one gesture
        // must.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400, 0));
        waitFor(() -> Integer.parseInt(text(list.getAdapter().getView(2, null, list), R.id.number)) == left - 5);

        ListAdapter a = list.getAdapter();
        // The click position counts the header, so 2 selects the second project, the one just
        // bought from.
        list.performItemClick(a.getView(2, null, list), 2, a.getItemId(2));
        Intent i = waitStarted(RaiseDetailsActivity.class);
        assertEquals("2", ((RaiseModel) i.getSerializableExtra("RaiseModel")).getProjectId());

        // a refresh that finds no projects drops the rows shown (header and footer stay)
        Handler projects = server.route("/project/getlist.html", req -> Reply.text("{\"rows\":[],\"total\":0}"));
        try {
            // A second gesture with its own down time starts the next refresh.
            list.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_DOWN, 10, 10, 0));
            list.onTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_MOVE, 10, 400, 0));
            list.onTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 10, 400, 0));
            // 2 is the header plus the footer, with no project rows left.
            waitFor(() -> list.getAdapter().getCount() == 2);
        } finally {
            server.route("/project/getlist.html", projects);
        }
    }
}
