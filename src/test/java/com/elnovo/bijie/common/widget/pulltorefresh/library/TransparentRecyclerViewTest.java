/*
 * Checks that the pull-to-refresh library's list still behaves as a normal RecyclerView when it
 * stands alone in an activity.
 */
package com.elnovo.bijie.common.widget.pulltorefresh.library;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.elnovo.bijie.ServerTestBase;

public class TransparentRecyclerViewTest extends ServerTestBase {

    /** Without a pull-to-refresh parent the list takes a press as any list does. */
    @Test
    public void listWithoutAPullParentTakesAPress() {
        // A bare Activity hosts the list, so no pull-to-refresh parent exists.
        Activity a = Robolectric.setupActivity(Activity.class);
        TransparentRecyclerView list = new TransparentRecyclerView(a);
        list.setLayoutManager(new LinearLayoutManager(a));
        a.setContentView(list);
        long now = SystemClock.uptimeMillis();
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state. A true
        // result means the list took the press.
        assertTrue(list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        // The up event closes the gesture; its result is not checked.
        list.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }
}
