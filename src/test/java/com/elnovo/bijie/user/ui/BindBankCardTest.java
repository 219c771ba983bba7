/*
 * Exercises card binding end to end against the stub server. The bank list and branch search
 * screens are opened by hand, and their results are fed back into the binding screen through
 * receiveResult. The SMS code is read from the server's state, and the bound card is then read
 * back through the profile popup. Other cases replace a single route to capture the request body
 * or force an empty reply, always re-registering the default money routes in finally so later
 * tests see the normal server.
 */
package com.elnovo.bijie.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.elnovo.bijie.R;

import stubs.server.MoneyRoutes;
import stubs.server.Reply;
import stubs.server.Request;

public class BindBankCardTest extends AccountTestBase {

    @Test
    public void bindsCardThenDetailShowsIt() throws Exception {
        login("10000002", "abc123");
        BindingBankHomeActivity home = open(BindingBankHomeActivity.class, null);
        type(home, R.id.userName, "赵六");
        type(home, R.id.cardCode, "110101199404044567");
        click(home, R.id.ortherBank);
        // The launch is only recorded, so the bank list is opened here with that intent and its
        // result handed back to the home screen below.
        Intent started = waitStarted(BindingBankActivity.class);
        BindingBankActivity banks = open(BindingBankActivity.class, started);
        ((ListView) banks.findViewById(R.id.bank_list)).performItemClick(null, 1, 1);
        shadowOf(home).receiveResult(started, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
        assertEquals("工商银行", text(home, R.id.bankName));
        click(home, R.id.breanchName);
        started = waitStarted(BranchActivity.class);
        assertEquals(102, started.getIntExtra("bankCode", 0));
        BranchActivity branch = open(BranchActivity.class, started);
        type(branch, R.id.bank_name, "朝阳");
        ListView rows = (ListView) branch.findViewById(R.id.list_branch);
        // The branch adapter is set when the search reply arrives, so its presence marks that 朝阳
        // was answered; exactly one branch matches.
        waitFor(() -> rows.getAdapter() != null);
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(null, 0, 0);
        shadowOf(home).receiveResult(started, shadowOf(branch).getResultCode(), shadowOf(branch).getResultIntent());
        assertEquals("中国工商银行北京朝阳支行", text(home, R.id.bank_branch));

        type(home, R.id.bankCard, "6222020200005678");
        type(home, R.id.bankPhone, "13800000002");
        click(home, R.id.send_code);
        // The server keys sent codes by purpose and user id, which lets the test read the code
        // instead of an SMS.
        waitFor(() -> server.state().codes.containsKey("bindcard:10000002"));
        type(home, R.id.smsCode, server.state().codes.get("bindcard:10000002"));
        click(home, R.id.bindBankButton);
        // Other dialogs may show first; only the one holding a tishi view is the result dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tishi) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("绑卡成功，已为您开通e账户", ((TextView) done.findViewById(R.id.tishi)).getText().toString());
        done.findViewById(R.id.btn_ok).performClick();
        assertTrue(home.isFinishing());

        // The card keeps its first and last four digits (6222020200005678 → 6222 + 8 stars +
        // 5678), and the ID keeps its last four of 18 (14 stars + 4567).
        UserBankDetailPopupwindow card = new UserBankDetailPopupwindow(home, detail());
        assertEquals("工商银行(6222********5678)", ((TextView) card.getContentView().findViewById(R.id.card_number)).getText().toString());
        assertEquals("赵六(**************4567)", ((TextView) card.getContentView().findViewById(R.id.userName)).getText().toString());
    }

    @Test
    public void limitsAreShownFromTheBankList() {
        BindingBankActivity banks = open(BindingBankActivity.class, null);
        click(banks, R.id.head_right_click);
        LimitActivity limits = open(LimitActivity.class, waitStarted(LimitActivity.class));
        ListView rows = (ListView) limits.findViewById(R.id.limit_list);
        assertEquals("交通银行    单笔限额 5000元", rows.getAdapter().getItem(4));
    }

    @Test
    public void cardHolderDetailsAreSentInTheBody() {
        login("10000002", "abc123");
        BindingBankHomeActivity home = open(BindingBankHomeActivity.class, null);
        type(home, R.id.userName, "钱七");
        type(home, R.id.cardCode, "110101199505055678");
        type(home, R.id.bankCard, "6222020200009999");
        type(home, R.id.bankPhone, "13800000003");
        type(home, R.id.smsCode, "123456");
        // A one-element array lets the lambda hand the captured request out.
        Request[] seen = new Request[1];
        server.route("/bindCard/bindCard.html", req -> {
            seen[0] = req;
            return Reply.text("{\"success\":false,\"msg\":\"验证码错误\"}");
        });
        try {
            click(home, R.id.bindBankButton);
            waitToast("验证码错误");
        } finally {
            // Restoring the default routes in finally undoes the override even when the toast wait
            // fails.
            new MoneyRoutes().register(server);
        }
        String body = seen[0].body();
        // The holder details travel in the form body; token= only checks that the parameter is
        // present.
        assertTrue(body.contains("certID=110101199505055678") && body.contains("bankAccount=6222020200009999")
                && body.contains("mobiNo=13800000003") && body.contains("token="));
    }

    @Test
    public void aBranchPickedAfterAnEmptyReplyIsTheOneShown() {
        login("10000002", "abc123");
        BranchActivity branch = open(BranchActivity.class, new Intent().putExtra("bankCode", 102));
        type(branch, R.id.bank_name, "朝阳");
        ListView rows = (ListView) branch.findViewById(R.id.list_branch);
        waitFor(() -> rows.getAdapter() != null);
        // The first search already filled the list; this override makes the next search get an
        // empty reply.
        server.route("/bindCard/getOpenBankNo.html", req -> Reply.text(""));
        try {
            type(branch, R.id.bank_name, "朝阳支");
            waitToast("系统繁忙，请稍候重试");
        } finally {
            new MoneyRoutes().register(server);
        }
        // The rows from the first reply remain, and picking row 0 returns that branch, so the
        // failed search neither cleared nor replaced them.
        rows.performItemClick(null, 0, 0);
        assertEquals("中国工商银行北京朝阳支行", shadowOf(branch).getResultIntent().getStringExtra("branchName"));
    }
}
