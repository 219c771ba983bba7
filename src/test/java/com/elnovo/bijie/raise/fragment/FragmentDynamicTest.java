/*
 * Checks two raise screens against the stub server. The purchase list fragment for a project,
 * hosted in a bare FragmentActivity, must show a fresh user's purchase with its quantity and time.
 * The management agreement screen must load the stub's agreement page in its WebView.
 */
package com.elnovo.bijie.raise.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.alibaba.fastjson.JSONObject;
import com.elnovo.bijie.R;
import com.elnovo.bijie.raise.RaiseTestBase;
import com.elnovo.bijie.raise.ui.ManagementAgreementActivity;

public class FragmentDynamicTest extends RaiseTestBase {

    @Test
    public void listsProjectPurchases() throws Exception {
        String userId = loginNewUser("1000.00");
        buy("1", 3);
        // The user's purchase record on the server supplies the expected purchase date.
        JSONObject mine = server.state().purchases.stream().filter(r -> userId.equals(r.getString("userId"))).findFirst().get();
        FragmentDynamic f = new FragmentDynamic();
        Bundle args = new Bundle();
        args.putString("projectId", "1");
        f.setArguments(args);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, but its list fills later, so the check below
        // polls.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        // User ids are shown masked, keeping the first two and the last two digits of an
        // eight-digit id, so 10000901 shows as "10****01".
        String user = "用户：" + userId.substring(0, 2) + "****" + userId.substring(6);
        waitFor(() -> {
            ListAdapter a = ((ListView) host.findViewById(R.id.list_dynamic)).getAdapter();
            // A null adapter, or no matching row yet, returns false so the poll tries again.
            for (int i = 0; a != null && i < a.getCount(); i++) {
                View row = a.getView(i, null, null);
                if (user.equals(text(row, R.id.userid))) {
                    assertEquals("认购：3张", text(row, R.id.buy_number));
                    // The expected time is purchaseDate formatted in the default time zone.
                    assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(mine.getLongValue("purchaseDate")), text(row, R.id.time));
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void managementAgreementPageOpens() throws Exception {
        ManagementAgreementActivity a = Robolectric.buildActivity(ManagementAgreementActivity.class).setup().get();
        String url = shadowOf((WebView) a.findViewById(R.id.mWebView)).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/m-productAgreement2.html", url);
        // Fetches the loaded URL itself to check that the page carries the agreement title.
        assertTrue(get(url).contains("产品管理协议"));
    }
}
