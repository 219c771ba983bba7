/*
 * Opens NewsDetailsActivity with the extras it reads and checks the header, the body web view and
 * the back button. The node type code must show as its name, and the publish time string is read
 * as epoch milliseconds and shown in the local zone. The body URL is built from the id, and the
 * stub server must serve the expected text there.
 */
package com.elnovo.bijie.trading.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.elnovo.bijie.R;
import com.elnovo.bijie.ServerTestBase;

public class NewsDetailsActivityTest extends ServerTestBase {

    @Test
    public void showsTheNewsItemOfItsExtras() throws Exception {
        Intent intent = new Intent()
                .putExtra("id", "1")
                .putExtra("title", "关于调整交易时间的公告")
                .putExtra("nodeType", "wzgg")
                .putExtra("publishTime", "1700000000000");
        NewsDetailsActivity a = Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
        assertEquals("关于调整交易时间的公告", ((TextView) a.findViewById(R.id.title)).getText().toString());
        assertEquals("网站公告", ((TextView) a.findViewById(R.id.nodeType)).getText().toString());
        // Formatted with the screen's pattern in the machine's zone, so the check holds wherever
        // it runs.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1700000000000L)),
                ((TextView) a.findViewById(R.id.publishTime)).getText().toString());
        // the body is the server's page for that id
        String url = shadowOf((WebView) a.findViewById(R.id.mWebView)).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/node/getDetailById.html?nodeId=1", url);
        // The URL is fetched directly to check the page's content, which the web view's shadow
        // only records as loaded.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("09:30-11:30"));
        }
        a.findViewById(R.id.head_left_click).performClick();
        // The back arrow must finish the activity.
        assertTrue(a.isFinishing());
    }
}
