/*
 * Tests red envelopes. One is sent through the share popup, which deducts count × amount from free
 * money on the server, and is then checked in the sent tab and its detail screen. A friend claims
 * a share through the server's web page, and the claim appears in that friend's received list. A
 * second case checks the send screen's input rules in order, each reported by toast, with no share
 * popup opened.
 */
package com.elnovo.bijie.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseApplication;
import com.elnovo.bijie.user.model.UserMoney;

public class EnvelopeTest extends AccountTestBase {

    private static BigDecimal free(String userId) {
        // Read as BigDecimal so the balance can be compared by value, whatever its scale.
        return server.state().users.get(userId).getJSONObject("money").getBigDecimal("free");
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void sendsAnEnvelopeThatAFriendOpens() throws Exception {
        login("10000001", "abc123");
        BigDecimal before = free("10000001");
        SendRedEnvelopeActivity send = open(SendRedEnvelopeActivity.class, null);
        type(send, R.id.count, "2");
        type(send, R.id.money, "1.50");
        // The total is count times per-envelope amount: 2 × 1.50 = ¥3.00.
        assertEquals("¥3.00", text(send, R.id.sum_money));
        click(send, R.id.button_plug_red_envelope);
        popup().getContentView().findViewById(R.id.shape_haoyou).performClick();
        // created and shared to WeChat, whose stand-in shares nothing: the screen stays as it is
        waitFor(() -> free("10000001").compareTo(before.subtract(new BigDecimal("3"))) == 0);
        assertFalse(send.isFinishing());

        // head_right_click here opens the user's own envelope lists.
        click(send, R.id.head_right_click);
        MyRedEnvelopeActivity mine = open(MyRedEnvelopeActivity.class, waitStarted(MyRedEnvelopeActivity.class));
        // the received list loads first; a late reply of it would overwrite the sent list
        waitFor(() -> text(mine, R.id.count).startsWith("共收到"));
        click(mine, R.id.text_send);
        ListView list = (ListView) mine.findViewById(R.id.mListView);
        waitFor(() -> list.getAdapter() != null && text(mine, R.id.count).startsWith("共发出"));
        // The envelope just sent is taken as the last row of the sent list.
        int last = list.getAdapter().getCount() - 1;
        // The sent row shows the 3.00 total, with 0 of 2 claimed.
        assertEquals("3.00元", rowText(list, last, R.id.phone));
        assertEquals("已领0/2个", rowText(list, last, R.id.date_status));
        list.performItemClick(null, last, 0);
        Intent detailIntent = waitStarted(RedPackageDetailActivity.class);
        RedPackageDetailActivity detail = open(RedPackageDetailActivity.class, detailIntent);
        waitFor(() -> text(detail, R.id.summary).endsWith("已领取0/2个，共3.00元"));

        // the friend opens the shared page and claims a share with his phone number
        URL page = new URL(server.baseUrl() + "/ybk_openRedEnvelopes.html?id=" + detailIntent.getStringExtra("redpackageId")
                + "&ref=10000001&mobile=13800000002");
        // The claim returns one share of 3.00 split over 2 envelopes: 1.50元.
        try (InputStream in = page.openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("领取成功：1.50元"));
        }
        // Logs in as the friend whose number was given in the claim.
        login("10000002", "abc123");
        MyRedEnvelopeActivity received = open(MyRedEnvelopeActivity.class, null);
        ListView rows = (ListView) received.findViewById(R.id.mListView);
        waitFor(() -> rows.getAdapter() != null && text(received, R.id.count).equals("共收到1个红包"));
        // The sender's mobile appears with its middle four digits hidden.
        assertEquals("138****0001", rowText(rows, 0, R.id.phone));
        assertEquals("1.50元", rowText(rows, 0, R.id.money));
    }

    @Test
    public void envelopeInputIsChecked() {
        UserMoney money = new UserMoney();
        // Free money is set in the app directly to 5, so no login or server call is needed.
        money.setFree("5");
        BaseApplication.setUserMoney(money);
        SendRedEnvelopeActivity send = open(SendRedEnvelopeActivity.class, null);
        click(send, R.id.button_plug_red_envelope);
        assertEquals("请先输入红包个数", ShadowToast.getTextOfLatestToast());
        type(send, R.id.count, "2");
        click(send, R.id.button_plug_red_envelope);
        assertEquals("请先输入单个红包金额", ShadowToast.getTextOfLatestToast());
        type(send, R.id.money, "0");
        click(send, R.id.button_plug_red_envelope);
        assertEquals("单个红包最低金额为0.01元", ShadowToast.getTextOfLatestToast());
        type(send, R.id.money, "3");
        // 2 × 3 = 6 exceeds the 5 free, so the balance check fails.
        click(send, R.id.button_plug_red_envelope);
        assertEquals("可用余额不足", ShadowToast.getTextOfLatestToast());
        // With 101 × 3 = 303 also over balance, the count-cap message shows, so the count cap is
        // checked before the balance.
        type(send, R.id.count, "101");
        click(send, R.id.button_plug_red_envelope);
        assertEquals("单次红包数量不能超过100个", ShadowToast.getTextOfLatestToast());
        // No failed check may open the share popup; null means none was ever shown.
        assertTrue(popup() == null || !popup().isShowing());
    }
}
