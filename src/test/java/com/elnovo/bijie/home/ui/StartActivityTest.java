/*
 * Drives the splash flow under Robolectric against the stub server from ServerTestBase.
 * StartActivity either goes straight to HomeActivity when the seeded banner list is empty, or
 * hands over to StartTwoActivity. That screen's countdown label ticks down, and tapping its
 * picture opens AdvertisingActivity with the ad page URL. The tests advance the main looper with
 * idle to fire the one-second handover and the countdown ticks, and they read started activities
 * back through waitStarted. The seeded banner array is shared server state, so the test that
 * empties it restores it in a finally block.
 */
package com.elnovo.bijie.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.alibaba.fastjson.JSONArray;
import com.elnovo.bijie.R;
import com.elnovo.bijie.ServerTestBase;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.home.model.StartModel;

public class StartActivityTest extends ServerTestBase {

    /**
     * Runs the main-looper tasks that come due within the given seconds of virtual time, so splash
     * delays and countdown ticks fire without waiting in real time.
     */
    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void splashOpensHomeWhenTheServerHasNoAd() {
        // The seed object is changed in place, so clearing this array makes the server answer with
        // no ad for this test only; the copy taken next is what puts the banners back.
        JSONArray banner = server.seed("public").getJSONArray("banner");
        List<Object> saved = new ArrayList<Object>(banner);
        banner.clear();
        try {
            StartActivity splash = Robolectric.setupActivity(StartActivity.class);
            // One virtual second covers the splash's handover delay.
            idle(1);
            waitStarted(HomeActivity.class);
            assertTrue(splash.isFinishing());
        } finally {
            // Restores the banners even when an assertion fails, so later tests still see the
            // seeded ad.
            banner.addAll(saved);
        }
    }

    @Test
    public void launcherSplashShowsTheAdThatCountsDownToHomeAndOpensItsPage() {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's launcher entry must be the splash itself, so the test builds it from the
        // same intent the launcher would use.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(StartActivity.class, launch).setup();
        // the ad and its picture arrive, then the splash hands over after 1 s
        waitFor(() -> "0".equals(SharedPreferencesManager.getAdvertisingCache()));
        idle(1);
        // waitStarted returns the recorded intent, and that intent, with the ad it carries, is
        // used to build the ad screen below.
        Intent ad = waitStarted(StartTwoActivity.class);

        ActivityController<StartTwoActivity> c = Robolectric.buildActivity(StartTwoActivity.class, ad).setup();
        StartTwoActivity two = c.get();
        assertNotNull(((ImageView) two.findViewById(R.id.imgae_start)).getDrawable());
        // After one virtual second the label shows a remaining count from 1 to 4 plus its fixed
        // suffix; the regex accepts any of those, so the exact tick does not matter.
        idle(1);
        String jump = ((TextView) two.findViewById(R.id.text_jump)).getText().toString();
        assertTrue(jump, jump.matches("[1-4]跳"));

        two.findViewById(R.id.imgae_start).performClick();
        Intent page = waitStarted(AdvertisingActivity.class);
        assertEquals(server.baseUrl() + "/banner/ad.html", page.getStringExtra("url"));
        AdvertisingActivity adPage = Robolectric.buildActivity(AdvertisingActivity.class, page).setup().get();
        assertEquals(server.baseUrl() + "/banner/ad.html",
                shadowOf((WebView) adPage.findViewById(R.id.mWebView)).getLastLoadedUrl());

        // back from the ad page the countdown goes on with the time left
        c.pause().stop().restart().start().resume();
        // Five seconds is more than the countdown can have left, so home must have been started by
        // the end of it.
        idle(5);
        waitStarted(HomeActivity.class);
        assertTrue(two.isFinishing());
    }

    /** A pause without a tap, or a second one after the ad page, leaves one countdown that opens home once. */
    @Test
    public void adCountdownGoesOnThroughPausesAndOpensHomeOnce() {
        // Builds the ad screen directly from a hand-made model, so neither the splash nor the
        // server banner is involved.
        StartModel ad = new StartModel();
        ad.setUrl(server.baseUrl() + "/banner/ad.html");
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<StartTwoActivity> c = Robolectric.buildActivity(StartTwoActivity.class,
                new Intent(app, StartTwoActivity.class).putExtra("model", ad)).setup();
        // A pause and resume without a tap must keep the countdown running.
        c.pause().resume();
        idle(1);
        String jump = ((TextView) c.get().findViewById(R.id.text_jump)).getText().toString();
        assertTrue(jump, jump.matches("[1-4]跳"));

        c.get().findViewById(R.id.imgae_start).performClick();
        // Tapping and coming back, then pausing once more, would leave a second timer if each
        // resume started one; the count below catches that.
        c.pause().stop().restart().start().resume();
        c.pause().resume();
        idle(5);
        int homes = 0;
        // Drains every recorded started intent and counts those for HomeActivity; exactly one
        // shows the countdowns did not stack.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            homes += HomeActivity.class.getName().equals(i.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, homes);
    }
}
