/*
 * Checks two application-wide behaviours against the stub server. The first is fetching the
 * websocket addresses at start-up, where the app's server location comes from the property
 * ServerTestBase sets. The second is the handling of a token the server rejects. Both depend on
 * static APPConfig fields and stored preferences that other tests also read.
 */
package com.elnovo.bijie.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elnovo.bijie.ServerTestBase;
import com.elnovo.bijie.common.config.API;
import com.elnovo.bijie.common.config.APPConfig;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.common.config.VersionConfig;
import com.elnovo.bijie.common.tools.StringUtil;
import com.elnovo.bijie.common.utils.XHttp;
import com.elnovo.bijie.user.ui.LoginActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class BaseApplicationTest extends ServerTestBase {

    @Test
    public void startFetchesTheThreeWebsocketAddressesFromTheServer() {
        // Confirms the test application is BaseApplication, so the start-up work under test has
        // run.
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        assertNotNull(BaseApplication.getInstance());
        assertEquals(server.baseUrl(), APPConfig.SERVER_LOCATION);
        // Cleared first so the wait below can only pass on a fresh fetch.
        APPConfig.WEBSOCKET_LOCATION = APPConfig.USER_WEBSOCKET_LOCATION = APPConfig.INDEX_WEBSOCKET_LOCATION = null;
        // Starts the fetch again directly; replies arrive on background threads, hence waitFor.
        VersionConfig.init(RuntimeEnvironment.getApplication());
        waitFor(() -> APPConfig.WEBSOCKET_LOCATION != null && APPConfig.USER_WEBSOCKET_LOCATION != null
                && APPConfig.INDEX_WEBSOCKET_LOCATION != null);
        // The stub server returns its own wss address for all three entries.
        assertEquals(server.wssUrl(), APPConfig.WEBSOCKET_LOCATION);
        assertEquals(server.wssUrl(), APPConfig.USER_WEBSOCKET_LOCATION);
        assertEquals(server.wssUrl(), APPConfig.INDEX_WEBSOCKET_LOCATION);
    }

    @Test
    public void rejectedTokenLogsOutAndOpensLogin() {
        // The stale token is never registered in the server's token table, so the server refuses
        // it.
        SharedPreferencesManager.setUserId("10001");
        SharedPreferencesManager.setTOKEN("stale-token");
        // A real screen is needed as the XHttp context, since the rejection opens login from it.
        LoginActivity screen = Robolectric.setupActivity(LoginActivity.class);
        RequestParams rp = new RequestParams();
        rp.addQueryStringParameter("userId", "10001");
        rp.addQueryStringParameter("token", "stale-token");
        final HttpException[] failure = new HttpException[1];
        // Any authenticated endpoint would do; USER_MONEY is just one that checks the token.
        new XHttp(screen).post(API.USER_MONEY, rp, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            }

            @Override
            public void onFailure(HttpException e, String s) {
                failure[0] = e;
            }
        });
        waitFor(() -> failure[0] != null);
        // The failure carries the HTTP code 401, and the stored token has been cleared by then.
        assertEquals(401, failure[0].getExceptionCode());
        assertTrue(StringUtil.isEmpty(SharedPreferencesManager.getTOKEN()));
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The login screen is started from this screen after the rejection.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
