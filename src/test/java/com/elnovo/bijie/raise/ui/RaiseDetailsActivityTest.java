/*
 * Builds RaiseDetailsActivity from a project as the stub server returns it and checks what the
 * page shows. The first test runs logged out. It checks state, price, quantity, end time and
 * button text, that the web view loads the project's description from the server, and that buying
 * leads to login. The second test checks that the page still fills when the quota request fails,
 * first because the token was withdrawn on the server and then because the reply is not JSON.
 */
package com.elnovo.bijie.raise.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.alibaba.fastjson.JSON;
import com.elnovo.bijie.R;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.raise.RaiseTestBase;
import com.elnovo.bijie.raise.model.RaiseModel;
import com.elnovo.bijie.user.ui.LoginActivity;

import stubs.server.Handler;
import stubs.server.Reply;

public class RaiseDetailsActivityTest extends RaiseTestBase {

    @Test
    public void showsProjectWithDescriptionAndSendsLoggedOutBuyerToLogin() throws Exception {
        RaiseModel m = JSON.parseObject(get("/project/getById.html?projectId=1"), RaiseModel.class);
        RaiseDetailsActivity a = Robolectric.buildActivity(RaiseDetailsActivity.class,
                new Intent().putExtra("RaiseModel", m)).setup().get();
        View v = a.getWindow().getDecorView();
        assertEquals("配售中", text(v, R.id.text_state));
        assertEquals("100.00", text(v, R.id.ftDistributePrice));
        assertEquals("配售数量：5000", text(v, R.id.text_number) + text(v, R.id.distributeNum));
        assertEquals("结束配售", text(v, R.id.start));
        // The expected text is formatted in the test machine's time zone with the screen's
        // pattern, so the check holds in any zone.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(1893456000000L), text(v, R.id.time));
        assertEquals("立即认购", text(v, R.id.buy_button));
        String url = shadowOf((WebView) a.findViewById(R.id.mWebView)).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/project/getDescById.html?projectId=1", url);
        // Fetching the URL confirms the server serves the description there, not only that the web
        // view was pointed at it.
        assertTrue(get(url).contains("云南勐海古树茶"));

        a.findViewById(R.id.buy_button).performClick();
        // With no user logged in, the buy button opens the login screen instead of the popup.
        waitStarted(LoginActivity.class);
    }

    @Test
    public void failedOrUnreadableQuotaReplyStillFillsThePage() throws Exception {
        loginNewUser("1000.00");
        // the login expired elsewhere: the quota request is refused
        server.state().tokens.remove(SharedPreferencesManager.getTOKEN());
        RaiseModel m = JSON.parseObject(get("/project/getById.html?projectId=1"), RaiseModel.class);
        RaiseDetailsActivity a = Robolectric.buildActivity(RaiseDetailsActivity.class,
                new Intent().putExtra("RaiseModel", m)).setup().get();
        // The refused quota request sends the app to login, yet the page must still be filled from
        // the model.
        waitStarted(LoginActivity.class);
        View v = a.getWindow().getDecorView();
        // Waited for rather than read at once, since the text may be set only after the refused
        // reply is handled.
        waitFor(() -> "配售中".equals(text(v, R.id.text_state)));
        assertEquals("100.00", text(v, R.id.ftDistributePrice));
        assertEquals("立即认购", text(v, R.id.buy_button));

        // A fresh login gives a valid token again, so this time the request reaches the quota
        // route.
        loginNewUser("1000.00");
        // "busy" is not JSON, so the reply cannot be parsed; the replaced handler is restored in
        // finally.
        Handler quota = server.route("/project/maxPurchase.html", req -> Reply.text("busy"));
        try {
            View w = Robolectric.buildActivity(RaiseDetailsActivity.class,
                    new Intent().putExtra("RaiseModel", m)).setup().get().getWindow().getDecorView();
            waitFor(() -> "配售中".equals(text(w, R.id.text_state)));
        } finally {
            server.route("/project/maxPurchase.html", quota);
        }
    }
}
