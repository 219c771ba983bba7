/*
 * Hosts the account tab fragment in a bare FragmentActivity and logs in through the stub server. A
 * refresh broadcast makes the tab load, after which the test checks the balances, the hide toggle,
 * the bank popup and that each row starts its screen. It also covers rows tapped while logged out,
 * which go to login, and rows tapped before the profile has loaded, which start nothing. The stub
 * server's user records supply both expected values and the figures the tab must show.
 */
package com.elnovo.bijie.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.config.APPConfig;
import com.elnovo.bijie.common.config.SharedPreferencesManager;

public class AccountTabTest extends AccountTestBase {

    /** The tab as the home screen holds it, told to load as the home screen tells it when shown. */
    private static FragmentActivity tab() {
        FragmentActivity home = unloadedTab();
        // The tab fetches profile and money when this broadcast arrives; unloadedTab skips it, and
        // the second test relies on that to tap rows before any data exists.
        home.sendBroadcast(new Intent(APPConfig.REFRESH_USER_DATA));
        return home;
    }

    /** The tab before its profile and money have come in. */
    private static FragmentActivity unloadedTab() {
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views can be found as soon as this
        // returns.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentUser()).commitNow();
        return home;
    }

    private static void opens(Activity tab, int row, Class<? extends Activity> screen) {
        // Clearing the started queue first means waitStarted can only match an activity started by
        // this click, not one left over from an earlier row.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(tab, row);
        waitStarted(screen);
    }

    @Test
    public void showsBalancesAndOpensEachRow() {
        login("10000001", "abc123");
        String free = server.state().users.get("10000001").getJSONObject("money").getString("free");
        FragmentActivity tab = tab();
        // positions: 120 at 12.50 (cost 1300) and 10 at 20.00 (cost 220)
        waitFor(() -> text(tab, R.id.ccprice).equals("1700.00") && text(tab, R.id.name).equals("张三"));
        assertEquals(free, text(tab, R.id.min_money));
        // Profit is market value minus cost: 1700.00 − (1300 + 220) = 180.00.
        assertEquals("180.00", text(tab, R.id.sum_yinkui));
        // yinchang toggles masking: the first click replaces the amounts with ****, and the second
        // restores the real values.
        click(tab, R.id.yinchang);
        assertEquals("****", text(tab, R.id.max_money));
        click(tab, R.id.yinchang);
        assertEquals(free, text(tab, R.id.min_money));

        // show_bank opens the bank popup once the profile is loaded; the second click closes it
        // again before the row checks.
        click(tab, R.id.show_bank);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        click(tab, R.id.show_bank);

        opens(tab, R.id.position_market_value, UserTradingPositionActivity.class);
        opens(tab, R.id.trading_detail, TransactionDetailsActivity.class);
        opens(tab, R.id.lswt, HistoricalCommissionActivity.class);
        opens(tab, R.id.my_raise, UserRaiseRecordActivity.class);
        opens(tab, R.id.ph, UserDistributionActivity.class);
        opens(tab, R.id.zq, UserLuckyQueryActivity.class);
        opens(tab, R.id.relative_hongbao, SendRedEnvelopeActivity.class);
        opens(tab, R.id.relative_in_1, InAndOutDetailsActivity.class);
        opens(tab, R.id.my_verfication, VerificationCodeActivity.class);
        opens(tab, R.id.set_but, SettingActivity.class);
        opens(tab, R.id.in_money, InMoneyInformationActivity.class);
        opens(tab, R.id.out_money, FillingMoneyActivity.class);

        // The tab still holds the loaded profile, yet the row now opens login, so the login check
        // happens at click time.
        SharedPreferencesManager.exitLogin();
        opens(tab, R.id.lswt, LoginActivity.class);
    }

    @Test
    public void rowsTappedBeforeTheProfileHasComeIn() {
        FragmentActivity out = unloadedTab();
        // Logged out, a row opens login even though nothing has loaded.
        opens(out, R.id.my_verfication, LoginActivity.class);

        login("10000001", "abc123");
        FragmentActivity tab = unloadedTab();
        // Cleared so the assertNull below sees only what these two clicks start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(tab, R.id.show_bank);
        click(tab, R.id.in_money);
        // Waits a full second of real time, so any delayed start from the clicks would already
        // have happened before the null check.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Only now is the tab told to load; once the name shows, the same two clicks open the
        // popup and the deposit screen.
        tab.sendBroadcast(new Intent(APPConfig.REFRESH_USER_DATA));
        waitFor(() -> text(tab, R.id.name).equals("张三"));
        click(tab, R.id.show_bank);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        click(tab, R.id.show_bank);
        opens(tab, R.id.in_money, InMoneyInformationActivity.class);
    }

    @Test
    public void depositAsksForACardFirst() {
        login("10000005", "abc123");
        FragmentActivity tab = tab();
        // The server holds this user as not yet verified, so the deposit row raises a prompt
        // dialog whose OK leads to card binding.
        waitFor(() -> text(tab, R.id.name).equals("未认证"));
        click(tab, R.id.in_money);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您还没实名认证", ((TextView) dialog.findViewById(R.id.inout_minxi)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        waitStarted(BindingBankHomeActivity.class);
    }
}
