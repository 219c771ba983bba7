/*
 * Checks two information screens against the stub server: the About screen's version and phone
 * text, and the registration screen's risk-notice link. The link must start the agreement screen,
 * whose web view loads a page under the server's base URL. That page is then fetched over HTTP to
 * show the server really serves it with the expected heading.
 */
package com.elnovo.bijie.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;

import com.elnovo.bijie.R;

public class AboutAgreementTest extends AccountTestBase {

    @Test
    public void aboutShowsVersionAndCompany() {
        AboutActivity a = open(AboutActivity.class, null);
        assertEquals("V1.2.0", ((TextView) a.findViewById(R.id.banbenhao)).getText().toString());
        assertEquals("400-000-0004", ((TextView) a.findViewById(R.id.text_phone)).getText().toString());
    }

    @Test
    public void registerLinkOpensRiskAgreementPage() throws Exception {
        RegisteredOneActivity one = open(RegisteredOneActivity.class, null);
        click(one, R.id.text_fenxianshu);
        // waitStarted returns the intent the click fired, so opening the agreement screen with it
        // gives it the same extras a real launch would.
        AgreementActivity a = open(AgreementActivity.class, waitStarted(AgreementActivity.class));
        assertEquals("风险提示书", ((TextView) a.findViewById(R.id.title)).getText().toString());
        String url = shadowOf((WebView) a.findViewById(R.id.mWebView)).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/m-riskAgreement.html", url);
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h3>风险提示书</h3>"));
        }
    }
}
