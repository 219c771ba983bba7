/*
 * Drives the purchase popup of a raise project's detail screen through its on-screen keypad
 * against the stub server. Each test logs in a fresh user with 1000.00 available and builds
 * RaiseDetailsActivity from project 2 as the server returns it. It then taps the buy button and
 * takes the popup Robolectric recorded last, reading the popup's fields after each key press. The
 * first test covers quantity, fee, the quota cap, the balance check and a completed purchase,
 * ending on the records screen. The second checks that quantity and totals stay in step once the
 * typed number grows past the int range.
 */
package com.elnovo.bijie.raise.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.text.DecimalFormat;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elnovo.bijie.R;
import com.elnovo.bijie.raise.RaiseTestBase;
import com.elnovo.bijie.raise.model.RaiseModel;
import com.elnovo.bijie.user.ui.UserRaiseRecordActivity;

public class BuyPopupwindowTest extends RaiseTestBase {

    /**
     * Clicks the views in the order given, so a run of digit ids builds a number left to right, as
     * typing would; an id not in the view fails on the null lookup.
     */
    private static void press(View p, int... ids) {
        for (int id : ids) {
            p.findViewById(id).performClick();
        }
    }

    @Test
    public void keypadQuotaBalanceAndPurchase() throws Exception {
        String userId = loginNewUser("1000.00");
        RaiseModel m = JSON.parseObject(get("/project/getById.html?projectId=2"), RaiseModel.class);
        RaiseDetailsActivity a = Robolectric.buildActivity(RaiseDetailsActivity.class,
                new Intent().putExtra("RaiseModel", m)).setup().get();
        // The button text is set only once the screen has loaded the project's state, so a click
        // before that would not open the popup under test.
        waitFor(() -> "立即申购".equals(text(a.getWindow().getDecorView(), R.id.buy_button)));
        a.findViewById(R.id.buy_button).performClick();
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View p = pw.getContentView();
        // The balance arrives by a separate request; waiting for it keeps the later checks from
        // reading an empty field.
        waitFor(() -> "1000.00".equals(text(p, R.id.total_free)));
        assertEquals("50.00", text(p, R.id.price));
        assertEquals("您最多可购买100", text(p, R.id.text_shenggounumer) + text(p, R.id.max_number));

        // Digits 1 and 2 give 12, two increments give 14 and one decrement gives 13.
        press(p, R.id.one, R.id.two, R.id.image_jia, R.id.image_jia, R.id.image_jian);
        assertEquals("13", text(p, R.id.edit_number));
        // 13 × 50.00 = 650.00, the fee field shows 1.30 (0.2% of 650.00), and the sum shown is
        // 651.30.
        assertEquals("650.00 1.30 651.30", text(p, R.id.total_price) + " " + text(p, R.id.text_ftSubscriptionRate)
                + " " + text(p, R.id.jia_shuxufei));
        // the whole quota, then a digit past it: capped at the quota
        press(p, R.id.linear_allocation, R.id.zero);
        // linear_allocation fills in the quota of 100; the extra 0 would make 1000, which is
        // brought back to 100 with a toast.
        assertEquals("100", text(p, R.id.edit_number));
        assertEquals("您最多可认购100", ShadowToast.getTextOfLatestToast());
        // 100 × 50.00 is more than the balance
        press(p, R.id.buy_button);
        // Asserted right after the click, with no wait, so the refusal must come from the popup's
        // own check.
        assertEquals("可用余额不足，请及时充值", ShadowToast.getTextOfLatestToast());

        // Two backspaces turn 100 into 10 and then 1, and 2 makes 12, whose 600.00 plus 1.20 fee
        // fits the balance.
        press(p, R.id.back, R.id.back, R.id.two, R.id.buy_button);
        waitFor(() -> "购买成功".equals(ShadowToast.getTextOfLatestToast()));
        // The popup starts the records screen after the purchase; its intent is captured so that
        // screen can be built below with the same extras.
        Intent records = waitStarted(UserRaiseRecordActivity.class);
        assertFalse(pw.isShowing());
        JSONObject user = server.state().users.get(userId);
        // 1000.00 − 600.00 − 1.20 = 398.80, read from the server's state rather than the screen.
        assertEquals("398.80", user.getJSONObject("money").getString("free"));
        // the records screen the popup opened lists the purchase
        UserRaiseRecordActivity r = Robolectric.buildActivity(UserRaiseRecordActivity.class, records).setup().get();
        ListView list = (ListView) r.findViewById(R.id.mListView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        // The row must show the project name, the unit price, the 12 bought and the label.
        assertEquals("宜兴紫砂壶 50.00 12 抢购", text(row, R.id.name) + " " + text(row, R.id.wtj) + " "
                + text(row, R.id.number) + " " + text(row, R.id.pro_img));
    }

    @Test
    public void keypadPastTheIntRangeKeepsQuantityAndTotalsTogether() throws Exception {
        loginNewUser("1000.00");
        // a subscription by lot: no quota, so the keypad has no cap
        RaiseModel m = JSON.parseObject(get("/project/getById.html?projectId=2"), RaiseModel.class);
        m.setFtPurchaseType("2");
        RaiseDetailsActivity a = Robolectric.buildActivity(RaiseDetailsActivity.class,
                new Intent().putExtra("RaiseModel", m)).setup().get();
        waitFor(() -> "立即申购".equals(text(a.getWindow().getDecorView(), R.id.buy_button)));
        a.findViewById(R.id.buy_button).performClick();
        View p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        waitFor(() -> "1000.00".equals(text(p, R.id.total_free)));
        // Ten presses of 3 give 3333333333, above Integer.MAX_VALUE (2147483647), so an int parse
        // or an int product would fail or wrap here.
        for (int i = 0; i < 10; i++) {
            press(p, R.id.three);
        }
        assertShownTotal(p);
        // Two backspaces leave 33333333, back inside the int range, and the fields must follow the
        // shorter number too.
        press(p, R.id.back, R.id.back);
        assertShownTotal(p);
    }

    /** The quantity line and the total follow the quantity field (unit price 50.00). */
    private static void assertShownTotal(View p) {
        // The quantity field is the reference: the summary line must repeat it, and the total must
        // be 50.00 times it, parsed as a long so 3333333333 gives 166666666650.00.
        String qty = text(p, R.id.edit_number);
        assertEquals(qty, text(p, R.id.number));
        assertEquals(new DecimalFormat("0.00").format(50.0 * Long.parseLong(qty)), text(p, R.id.total_price));
    }
}
