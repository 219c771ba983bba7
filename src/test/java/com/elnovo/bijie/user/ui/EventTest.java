/*
 * Tests the event and referral screens against the stub server's user records, where a user's
 * invitees are the records whose agentId equals that user's id. The event dialog opens the
 * activity page, and the page's JavaScript share hook is called directly to raise the share popup
 * with its background view. Reward and invitation lists and the commission screen are then
 * compared with server data, ending with the invite QR popup.
 */
package com.elnovo.bijie.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.elnovo.bijie.R;
import com.elnovo.bijie.user.model.MyInvitationModel;

public class EventTest extends AccountTestBase {

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static long invitedBy(String agentId) {
        // Counts server users whose agentId equals the given id; the screens must show this number
        // as invited.
        return server.state().users.values().stream().filter(u -> agentId.equals(u.getString("agentId"))).count();
    }

    private static String firstRow(ListView list, int id) {
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void eventDialogOpensThePageWhoseShareSharesNothing() {
        login("10000001", "abc123");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EventDialog dialog = new EventDialog(host);
        dialog.show();
        dialog.findViewById(R.id.tv_event).performClick();
        // Tapping the event text closes the dialog before the page starts.
        assertFalse(dialog.isShowing());
        EventActivity event = open(EventActivity.class, waitStarted(EventActivity.class));
        WebView web = (WebView) event.findViewById(R.id.webView);
        // The loaded URL carries event 1 and the logged-in user's id.
        assertEquals(server.baseUrl() + "/shq-m-activity.html?eventId=1&userId=10000001", shadowOf(web).getLastLoadedUrl());
        // The reward field must read 2 and the invitation field the server's invitee count.
        waitFor(() -> text(event, R.id.tv_reward).equals("2") && text(event, R.id.tv_invitation).equals("" + invitedBy("10000001")));

        // what the page's share button calls
        ((EventActivity.AppJsInterface) shadowOf(web).getJavascriptInterface("appJsInterface"))
                .share("示例活动", "邀请好友，领取配额", "", server.baseUrl() + "/shq-m-activity.html?eventId=1");
        // The share call raises the popup asynchronously, so the test waits for it.
        waitFor(() -> popup() != null && popup().isShowing());
        // The background view shows while the popup is up and turns invisible once choosing a
        // share target closes it.
        assertEquals(View.VISIBLE, event.findViewById(R.id.backgroudView).getVisibility());
        popup().getContentView().findViewById(R.id.ll_wechat).performClick();
        assertFalse(popup().isShowing());
        assertEquals(View.INVISIBLE, event.findViewById(R.id.backgroudView).getVisibility());
    }

    @Test
    public void rewardsAndInvitationsListWhatTheServerHolds() {
        login("10000001", "abc123");
        RewardActivity rewards = open(RewardActivity.class, null);
        ListView quota = (ListView) rewards.findViewById(R.id.listview);
        // Two quota rows are expected, the first being the registration reward.
        waitFor(() -> quota.getAdapter().getCount() == 2);
        assertEquals("注册奖励", firstRow(quota, R.id.name));
        MyInvitationActivity invites = open(MyInvitationActivity.class, null);
        ListView friends = (ListView) invites.findViewById(R.id.listview);
        // The list length must match the server's count, and the loop checks that 13800000006 is
        // among the rows.
        waitFor(() -> friends.getAdapter().getCount() == invitedBy("10000001"));
        boolean listed = false;
        for (int i = 0; i < friends.getAdapter().getCount(); i++) {
            listed |= "13800000006".equals(((MyInvitationModel) friends.getAdapter().getItem(i)).getMobile());
        }
        assertTrue(listed);
    }

    @Test
    public void commissionScreenShowsCountCommissionAndQr() throws Exception {
        login("10000001", "abc123");
        VerificationCodeActivity qr = open(VerificationCodeActivity.class,
                new android.content.Intent().putExtra("information", detail()));
        assertEquals("推广邀请", text(qr, R.id.title));
        waitFor(() -> text(qr, R.id.inviteNum).equals(invitedBy("10000001") + "人"));
        // 10000006, referred by 10000001, bought 10 at 20.00 with a fee of 0.40; the agent's share is 30 %
        assertEquals("200.00", text(qr, R.id.totalTrade));
        // The agent's commission is 30 % of the 0.40 fee: 0.40 × 0.30 = 0.12.
        assertEquals("0.40", text(qr, R.id.totalCommission));
        assertEquals("0.12", text(qr, R.id.commission));
        click(qr, R.id.qr_code);
        // The popup must be the QR type and show the inviter's id.
        assertTrue(popup() instanceof QrCodePopupwindow && popup().isShowing());
        assertEquals("邀请人ID：10000001", ((TextView) popup().getContentView().findViewById(R.id.qr_userid)).getText().toString());
    }
}
