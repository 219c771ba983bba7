package com.elnovo.bijie;

import com.elnovo.bijie.common.config.APPConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric against the server named by -Dbijie.server (see README) and
 * prints what it passes through. Not part of the test run: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("server: " + APPConfig.SERVER_LOCATION);
        ServerTestBase.waitFor(() -> APPConfig.WEBSOCKET_LOCATION != null && APPConfig.USER_WEBSOCKET_LOCATION != null
                && APPConfig.INDEX_WEBSOCKET_LOCATION != null);
        System.out.println("websockets: " + APPConfig.WEBSOCKET_LOCATION + " " + APPConfig.USER_WEBSOCKET_LOCATION + " "
                + APPConfig.INDEX_WEBSOCKET_LOCATION);
    }
}
