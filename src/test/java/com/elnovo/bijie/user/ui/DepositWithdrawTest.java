/*
 * Covers moving money between the e-account and the trading account. A deposit and a withdrawal
 * each go from the information screen through amount entry, the payment key dialog and the result
 * screen, and the server's user record is checked afterwards. The records screen is then opened
 * from each money screen to see the new entry first in the chosen direction. Further cases
 * override routes with empty replies to check that payment and record loading end with a message
 * or an emptied list, re-registering the default routes in finally. One case shows that a zero
 * e-account balance cannot be confirmed.
 */
package com.elnovo.bijie.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.volley.fragment.LoadingFragment;
import com.elnovo.bijie.common.widget.pulltorefresh.library.PullToRefreshListView;

import stubs.server.MoneyRoutes;
import stubs.server.Reply;

public class DepositWithdrawTest extends AccountTestBase {

    /** Opens the records screen started from a money screen, picks a direction in its title popup, returns the first row's amount. */
    private static String firstRecord(int directionRow) {
        // The caller's click started the records screen, so its intent is taken from the started
        // queue.
        InAndOutDetailsActivity records = open(InAndOutDetailsActivity.class, waitStarted(InAndOutDetailsActivity.class));
        click(records, R.id.linear_top);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(directionRow).performClick();
        // Idling 300 ms of looper time lets posted and delayed work from the direction change run
        // before the list is polled.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        ListView list = ((PullToRefreshListView) records.findViewById(R.id.mPullView)).getRefreshableView();
        // The pull-to-refresh list carries header and footer views: the first data row follows the
        // headers, and the list has data only once its count exceeds headers plus footers.
        int first = list.getHeaderViewsCount();
        waitFor(() -> list.getAdapter().getCount() > first + list.getFooterViewsCount());
        // The row view is built from the adapter rather than read from a laid-out child.
        View row = list.getAdapter().getView(first, null, list);
        return ((TextView) row.findViewById(R.id.money)).getText().toString();
    }

    @Test
    public void depositsFromEAccountAndListsIt() throws Exception {
        login("10000007", "abc123");
        InMoneyInformationActivity info = open(InMoneyInformationActivity.class, new Intent().putExtra("information", detail()));
        assertEquals("6236000010000007", text(info, R.id.bankAccount));
        click(info, R.id.bindBankButton);
        InMoneyDetermineActivity in = open(InMoneyDetermineActivity.class, waitStarted(InMoneyDetermineActivity.class));
        // The available balance arrives from the server: 5000.00 for this user.
        waitFor(() -> "5000.00".equals(text(in, R.id.money)));
        View ok = in.findViewById(R.id.determineButton);
        // 5000.01 exceeds the 5000.00 balance, so confirm stays disabled.
        type(in, R.id.edit_money, "5000.01");
        assertFalse(ok.isClickable());
        // Typing 05 leaves 0 in the field, still unconfirmable; 300.005 is cut to two decimals,
        // 300.00, which enables confirm.
        type(in, R.id.edit_money, "05");
        assertEquals("0", text(in, R.id.edit_money));
        assertFalse(ok.isClickable());
        type(in, R.id.edit_money, "300.005");
        assertEquals("300.00", text(in, R.id.edit_money));
        assertTrue(ok.isClickable());
        click(in, R.id.determineButton);
        // The confirm click opens the key dialog, and both attempts below type into this same
        // dialog.
        Dialog keys = ShadowDialog.getLatestDialog();

        // A wrong password raises a separate message dialog while the key dialog stays usable; pay
        // clears the field before the retry.
        pay(keys, "111111");
        waitFor(() -> ShadowDialog.getLatestDialog() != keys);
        assertEquals("资金密码不正确", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tishi)).getText().toString());
        pay(keys, "123456");
        InOutMoneyResultsActivity result = open(InOutMoneyResultsActivity.class, waitStarted(InOutMoneyResultsActivity.class));
        assertEquals("入金成功", text(result, R.id.type));
        assertEquals("300.00元", text(result, R.id.results));
        JSONObject user = server.state().users.get("10000007");
        // The e-account drops 5000.00 − 300.00 = 4700.00, and free money shows the 300.00
        // deposited.
        assertEquals("4700.00", user.getString("ebankBalance"));
        assertEquals("300.00", user.getJSONObject("money").getString("free"));

        click(info, R.id.head_right_click);
        // The relative_in choice lists deposits, shown with a plus sign.
        assertEquals("+300.00", firstRecord(R.id.relative_in));
        click(result, R.id.head_right_click);
        // Closing the result screen also finishes the amount and information screens behind it.
        waitFor(() -> in.isFinishing() && info.isFinishing());
    }

    @Test
    public void withdrawsWhatCanBeWithdrawnAndListsIt() throws Exception {
        login("10000006", "abc123");
        Intent intent = new Intent().putExtra("state", "1").putExtra("information", detail());
        FillingMoneyActivity out = open(FillingMoneyActivity.class, intent);
        assertEquals(" 尾号 5678", text(out, R.id.bank_numer));
        TextView amount = (TextView) out.findViewById(R.id.edit_money);
        // The hint carries the withdrawable amount from the server: 2000.00 for this user.
        waitFor(() -> "可取余额 2000.00".equals(String.valueOf(amount.getHint())));
        type(out, R.id.edit_money, "2000.01");
        // 2000.01 exceeds it, so the limit notice shows and the back button, which confirms here,
        // is disabled.
        assertEquals(View.VISIBLE, out.findViewById(R.id.text_xiane).getVisibility());
        assertFalse(out.findViewById(R.id.back).isClickable());
        type(out, R.id.edit_money, "500");
        assertTrue(out.findViewById(R.id.back).isClickable());
        click(out, R.id.back);
        pay(ShadowDialog.getLatestDialog(), "123456");
        InOutMoneyResultsActivity result = open(InOutMoneyResultsActivity.class, waitStarted(InOutMoneyResultsActivity.class));
        assertEquals("出金申请已提交，请等待银行处理！", text(result, R.id.results));
        JSONObject user = server.state().users.get("10000006");
        // Withdrawable drops by 500, from 2000.00 to 1500.00; free shows 2500.00 and the e-account
        // 500.00.
        assertEquals("1500.00", user.getJSONObject("money").getString("withdrawable"));
        assertEquals("2500.00", user.getJSONObject("money").getString("free"));
        assertEquals("500.00", user.getString("ebankBalance"));

        click(out, R.id.head_right_click);
        // The relative_out choice lists withdrawals, shown with a minus sign.
        assertEquals("-500.00", firstRecord(R.id.relative_out));
    }

    @Test
    public void aZeroEAccountBalanceCannotBeConfirmed() {
        login("10000006", "abc123");
        JSONObject user = server.state().users.get("10000006");
        String before = user.getString("ebankBalance");
        // The server record is changed in place; finally puts the old value back so other tests
        // see it.
        user.put("ebankBalance", "0.00");
        try {
            InMoneyDetermineActivity in = open(InMoneyDetermineActivity.class, null);
            waitFor(() -> "0.00".equals(text(in, R.id.money)));
            assertFalse(in.findViewById(R.id.determineButton).isClickable());
        } finally {
            user.put("ebankBalance", before);
        }
    }

    @Test
    public void anUnreadablePaymentReplyEndsTheWaitWithAMessage() {
        // A bare FragmentActivity is enough, because the dialog only needs its fragment manager
        // for the loading fragment.
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        server.route("/charge/saveChargeFromBankCardOrEAccount.html", req -> Reply.text(""));
        server.route("/withdraw/withdraw.html", req -> Reply.text(""));
        try {
            // Each case is {mode, expected toast}: modes e and 0 must end in 入金失败, mode 1 in 出金失败,
            // and both routes reply with an empty body.
            String[][] cases = {{"e", "入金失败"}, {"0", "入金失败"}, {"1", "出金失败"}};
            for (String[] c : cases) {
                // Counting toasts lets the wait tell a new toast from an earlier case's toast with
                // the same text.
                int shown = ShadowToast.shownToastCount();
                BankKeyDialog keys = new BankKeyDialog(a, a.getSupportFragmentManager(), "100", c[0]);
                keys.show();
                pay(keys, "123456");
                waitFor(() -> ShadowToast.shownToastCount() > shown);
                assertEquals(c[1], ShadowToast.getTextOfLatestToast());
                // Pending main-thread work runs first, so the loading fragment's removal is
                // applied before isAdded is checked.
                ShadowLooper.idleMainLooper();
                assertFalse(LoadingFragment.getInitialize().isAdded());
                keys.dismiss();
            }
        } finally {
            new MoneyRoutes().register(server);
        }
    }

    @Test
    public void anEmptyRecordsReplyEmptiesTheList() {
        // The counter makes the first reply hold one row and every later reply empty.
        int[] calls = {0};
        server.route("/user/getMoneyLog.html", req -> Reply.text(calls[0]++ > 0 ? "" : "{\"data\":[{\"typeName\":\"出金\","
                + "\"direction\":\"1\",\"transferAmount\":\"5.00\",\"applyTime\":\"2024-01-02 10:00:00\",\"statusName\":\"成功\"}]}"));
        try {
            InAndOutDetailsActivity records = open(InAndOutDetailsActivity.class, null);
            PullToRefreshListView pull = (PullToRefreshListView) records.findViewById(R.id.mPullView);
            ListView list = pull.getRefreshableView();
            // Headers and footers are always in the adapter count, so this is the count of a list
            // with no rows.
            int noRows = list.getHeaderViewsCount() + list.getFooterViewsCount();
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            waitFor(() -> list.getAdapter().getCount() > noRows);
            // The refresh gets the empty reply, and the list must drop the old row rather than
            // keep it.
            pull.startRefresh();
            waitFor(() -> list.getAdapter().getCount() == noRows);
        } finally {
            new MoneyRoutes().register(server);
        }
    }

    @Test
    public void popupPasswordKeysKeepALeadingZero() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // A null fragment manager is passed; only the keys are used, and no payment is sent.
        View keys = new BankKeyPopupwindow(a, null, "100", "1").getContentView();
        for (int id : new int[] {R.id.zero, R.id.one, R.id.two}) {
            keys.findViewById(id).performClick();
        }
        // The keys build a text password, so a leading zero survives: 0, 1, 2 → "012", not "12".
        assertEquals("012", ((EditText) keys.findViewById(R.id.password)).getText().toString());
    }
}
