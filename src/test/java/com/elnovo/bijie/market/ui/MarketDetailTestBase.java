/*
 * Shared helpers for the quote detail tests. They fetch stub server replies over plain HTTP to
 * derive expected values, build MarketDetailActivity with a product row in its intent, and run the
 * main looper in real time. They also log in through the login screen, send taps, and read text
 * out of views. A test first takes a row with row and opens the screen with openDetail or detail,
 * then compares the views with what get, klines or market() return.
 */
package com.elnovo.bijie.market.ui;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.elnovo.bijie.R;
import com.elnovo.bijie.ServerTestBase;
import com.elnovo.bijie.market.model.MarketModel;
import com.elnovo.bijie.market.model.MarketRoot;
import com.elnovo.bijie.user.ui.LoginActivity;

import stubs.server.MarketState;

/** Opens the quote detail as the market list does and reads the stub server's replies. */
public abstract class MarketDetailTestBase extends ServerTestBase {

    static String get(String path) throws Exception {
        // Reads the whole reply body as UTF-8; try-with-resources closes the stream even when
        // reading fails.
        try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static MarketState market() {
        return MarketState.of(server);
    }

    /** A row of the product list ("symbol=…" or "indexId=…"), as the market list hands it over. */
    static MarketModel row(String query) throws Exception {
        // Takes the first entry of the reply's data list; an empty list makes get(0) throw.
        return JSON.parseObject(get("/exchange/public/product?" + query), MarketRoot.class).getData().get(0);
    }

    static JSONArray klines(String query) throws Exception {
        return JSON.parseArray(get("/api/v1/klines?" + query));
    }

    /** The detail screen, portrait as its manifest entry asks (Robolectric does not apply it). */
    static MarketDetailActivity openDetail(MarketModel model) {
        return detail(model).setup().get();
    }

    /** The detail screen's controller, before its first start. */
    static ActivityController<MarketDetailActivity> detail(MarketModel model) {
        Intent intent = new Intent().putExtra("mMarketModel", model);
        ActivityController<MarketDetailActivity> c = Robolectric.buildActivity(MarketDetailActivity.class, intent);
        // The orientation is requested on the activity before it starts, so setup creates it in
        // portrait.
        c.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return c;
    }

    /** Runs the main looper for a while of real time, while replies come in. */
    static void idle(long ms) {
        // Loops on wall-clock time, idling the main looper and then sleeping 20 ms, so replies
        // posted by background threads within the window are handled; idle(1000) makes about 50
        // rounds.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Logs in through the login screen, as the detail screen sends a logged-out user there. */
    static void login(String id, String password) {
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) l.findViewById(R.id.username)).setText(id);
        ((EditText) l.findViewById(R.id.userpwd)).setText(password);
        l.findViewById(R.id.login_but).performClick();
        // The login screen finishing is taken as a completed login.
        waitFor(l::isFinishing);
    }

    /** A quick tap, which the charts take as the way to the landscape screen. */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same spot, half the width across and 20 px from the top, 10 ms
        // apart.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, 20, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, v.getWidth() / 2f, 20, 0));
    }

    static String text(View parent, String idName) {
        // Resolves the id by name at run time, for views such as popup content that are read by
        // name; an unknown name yields id 0, and the read then fails.
        int id = parent.getResources().getIdentifier(idName, "id", parent.getContext().getPackageName());
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View row, int child) {
        // The row must be a ViewGroup whose child at that index is a TextView.
        return ((TextView) ((android.view.ViewGroup) row).getChildAt(child)).getText().toString();
    }

    /** Draws the view as the screen would. */
    static void render(View v) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
    }
}
