/*
 * Drives HomeActivity against the stub server: tab switching with and without a login, a rejected
 * stored token, the update dialog and download, a failed download, loss of network and leaving
 * with back twice. Each test builds its own home screen. The @Before and @After pair fences off
 * the static websocket addresses. The update tests edit the server's seeded version object in
 * place and restore it in finally, since later tests share that seed. Started activities are
 * checked through waitStarted, which consumes the intent queue.
 */
package com.elnovo.bijie.home.ui;

import static com.elnovo.bijie.home.ui.StartActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;
import com.elnovo.bijie.R;
import com.elnovo.bijie.ServerTestBase;
import com.elnovo.bijie.common.config.APPConfig;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.market.ui.FragmentMarket;
import com.elnovo.bijie.raise.ui.FragmentRaise;
import com.elnovo.bijie.trading.ui.FragmentTrading;
import com.elnovo.bijie.user.ui.FragmentUser;
import com.elnovo.bijie.user.ui.LoginActivity;
import com.elnovo.bijie.version.CustomDialog;
import com.elnovo.bijie.version.DownloadService;

public class HomeActivityTest extends ServerTestBase {

    /**
     * The market and trading tabs open and close their wss sockets several times as home starts,
     * and a closed Java-WebSocket 1.3.0 client can keep a core busy: once the app has its
     * addresses, these tests point the sockets where nothing listens.
     */
    @Before
    public void noWebsockets() {
        // Cleared and then awaited, so the redirect below is applied only after the app's own
        // fetch has written its addresses.
        APPConfig.WEBSOCKET_LOCATION = APPConfig.USER_WEBSOCKET_LOCATION = APPConfig.INDEX_WEBSOCKET_LOCATION = null;
        waitFor(() -> APPConfig.WEBSOCKET_LOCATION != null && APPConfig.USER_WEBSOCKET_LOCATION != null
                && APPConfig.INDEX_WEBSOCKET_LOCATION != null);
        // Set after the fetch, so the fetch cannot overwrite it during the test.
        APPConfig.WEBSOCKET_LOCATION = APPConfig.USER_WEBSOCKET_LOCATION = APPConfig.INDEX_WEBSOCKET_LOCATION = "wss://127.0.0.1:1";
    }

    /** Back to the server's addresses, which the next tests' screens may use before they are fetched again. */
    @After
    public void websocketsBack() {
        // Restored to the stub server's address rather than null.
        APPConfig.WEBSOCKET_LOCATION = APPConfig.USER_WEBSOCKET_LOCATION = APPConfig.INDEX_WEBSOCKET_LOCATION = server.wssUrl();
    }

    /** The one tab fragment not hidden. */
    static Fragment shown(HomeActivity a) {
        Fragment shown = null;
        // Only fragments in the home_fragment container count; if two are visible, the test fails.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.home_fragment && !f.isHidden()) {
                if (shown != null) {
                    fail("two tabs shown");
                }
                shown = f;
            }
        }
        return shown;
    }

    static void tap(HomeActivity a, int id) {
        a.findViewById(id).performClick();
        // Runs StartActivityTest.idle with 0 after the click so the tab change is applied before
        // the next check.
        idle(0);
    }

    @Test
    public void fourTabsShowTheirFragmentsAndTradingAndAccountAskALoggedOutUserToLogIn() {
        HomeActivity a = Robolectric.setupActivity(HomeActivity.class);
        // The tab ids and fragments are paired as the code has them: layout_market shows
        // FragmentRaise, and layout_raise shows FragmentMarket.
        assertTrue(shown(a) instanceof FragmentMarket);
        tap(a, R.id.layout_market);
        assertTrue(shown(a) instanceof FragmentRaise);
        tap(a, R.id.layout_trading);
        // Logged out, trading and account each start the login screen and leave the raise tab
        // showing.
        waitStarted(LoginActivity.class);
        tap(a, R.id.layout_user);
        waitStarted(LoginActivity.class);
        assertTrue(shown(a) instanceof FragmentRaise);

        // Registers the token with the server first, so later token checks accept it.
        server.state().tokens.put("home-token", "10000001");
        SharedPreferencesManager.setUserId("10000001");
        SharedPreferencesManager.setTOKEN("home-token");
        tap(a, R.id.layout_trading);
        assertTrue(shown(a) instanceof FragmentTrading);
        tap(a, R.id.layout_user);
        assertTrue(shown(a) instanceof FragmentUser);
        // The selected account tab's label takes finl_color.
        assertEquals(a.getResources().getColor(R.color.finl_color),
                ((TextView) a.findViewById(R.id.text_user)).getCurrentTextColor());
        tap(a, R.id.layout_raise);
        assertTrue(shown(a) instanceof FragmentMarket);
    }

    @Test
    public void storedTokenTheServerRejectsLogsTheUserOut() {
        // expired-token is not in the server's token table.
        SharedPreferencesManager.setUserId("10000001");
        SharedPreferencesManager.setTOKEN("expired-token");
        Robolectric.setupActivity(HomeActivity.class);
        waitStarted(LoginActivity.class);
        // After the rejection the stored user ID and token are both empty strings.
        assertEquals("您的登录信息已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", SharedPreferencesManager.getTOKEN());
        assertEquals("", SharedPreferencesManager.getUserId());
    }

    @Test
    public void newerVersionShowsTheDialogAndOkDownloadsTheFile() {
        // The seed object is changed in place so the server serves the new values. A clone keeps
        // the original for finally.
        JSONObject version = server.seed("public").getJSONObject("androidVersion");
        JSONObject saved = (JSONObject) version.clone();
        // The served version is raised to 21 with a new name and update text, so the app offers
        // the update.
        version.put("versionCode", "21");
        version.put("versionName", "1.3.0");
        version.put("updateContent", "修复已知问题");
        try {
            // Registered before home starts, so the update flow can bind to the real
            // DownloadService.
            Application app = bindableDownloadService();
            Robolectric.setupActivity(HomeActivity.class);
            idle(1);
            // The dialog appears after home fetches the version, so the test waits for a
            // CustomDialog.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
            CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
            String text = ((TextView) dialog.findViewById(R.id.content)).getText().toString();
            assertTrue(text, text.contains("最新版本：1.3.0") && text.contains("修复已知问题"));

            dialog.findViewById(R.id.okay).performClick();
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // Waits for the first notification to reach the completion text that DownloadService
            // posts when the download finishes.
            waitFor(() -> {
                List<Notification> all = shadowOf(nm).getAllNotifications();
                return !all.isEmpty() && "下载完成".equals(shadowOf(all.get(0)).getContentText());
            });
            // Checks the saved file's length in the bijie folder on external storage.
            assertEquals(20480, new File(Environment.getExternalStorageDirectory(), "bijie/yinli.apk").length());
        } finally {
            version.clear();
            version.putAll(saved);
        }
    }

    @Test
    public void updateFileTheServerDoesNotHaveShowsTheFailure() {
        JSONObject version = server.seed("public").getJSONObject("androidVersion");
        JSONObject saved = (JSONObject) version.clone();
        version.put("versionCode", "21");
        // Points the download at a path the server has no file for, so the download fails.
        version.put("downloadUrl", "/download/missing.apk");
        try {
            Application app = bindableDownloadService();
            // Robolectric's usual disconnect callback on unbind is turned off here.
            shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
            ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
            idle(1);
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
            ShadowDialog.getLatestDialog().findViewById(R.id.okay).performClick();
            // The failure surfaces as this toast text.
            waitFor(() -> "更新文件下载失败".equals(ShadowToast.getTextOfLatestToast()));
            // the download was unbound once; leaving home does not unbind it again, which the
            // platform refuses (and, unlike Robolectric by default, it reports no disconnect)
            shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
            home.pause().stop().destroy();
        } finally {
            version.clear();
            version.putAll(saved);
        }
    }

    /** Robolectric hands a bound service's binder to the caller only when told which one. */
    private static Application bindableDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        // A real service instance; its onBind result is the binder handed to bindService for this
        // component.
        DownloadService service = Robolectric.setupService(DownloadService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadService.class), service.onBind(null));
        return app;
    }

    @Test
    public void losingTheNetworkShowsTheMessage() {
        HomeActivity a = Robolectric.setupActivity(HomeActivity.class);
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both network types are marked disconnected and no active network is left.
        for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        shadowOf(cm).setActiveNetworkInfo(null);
        // Cleared so the toast checked below comes only from the broadcast.
        ShadowToast.reset();
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the receiver before the toast is checked.
        idle(0);
        assertEquals("检测到网络连接断开,请检查网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backTwiceLeavesTheApp() {
        HomeActivity a = Robolectric.setupActivity(HomeActivity.class);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the toast and keeps the screen.
        a.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // A second press straight after finishes the activity.
        a.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());
    }
}
