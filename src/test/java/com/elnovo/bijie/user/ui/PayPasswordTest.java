/*
 * Exercises the payment password against the fake server. Setting it needs the login password, and
 * changing it needs the old payment password. A forgotten password goes through an SMS code to a
 * reset screen. The "type" extra picks the mode ("0" to set, "1" to change), and the server keeps
 * the MD5 of the password. One test swaps the server's set route for one that records the request,
 * to check that both passwords go out MD5-hashed in the form body.
 */
package com.elnovo.bijie.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.tools.MD5Util;

import stubs.server.MoneyRoutes;
import stubs.server.Reply;
import stubs.server.Request;

public class PayPasswordTest extends AccountTestBase {

    /**
     * Opens the screen in the given mode and fills the three fields in order. In set mode the
     * first field takes the login password; in change mode it takes the old payment password.
     */
    private static PaymentPasswordActivity fill(String type, String old, String pwd, String again) {
        PaymentPasswordActivity a = open(PaymentPasswordActivity.class, new Intent().putExtra("type", type));
        type(a, R.id.old_pwd, old);
        type(a, R.id.pwd, pwd);
        type(a, R.id.new_pwd, again);
        return a;
    }

    @Test
    public void setsChangesAndResetsPaymentPassword() {
        login("10000005", "abc123");
        PaymentPasswordActivity set = fill("0", "abc123", "112233", "112233");
        assertEquals("设置资金密码", text(set, R.id.title));
        click(set, R.id.update_ok);
        waitToast("资金密码设置成功");
        assertTrue(set.isFinishing());

        PaymentPasswordActivity change = fill("1", "112233", "445566", "445566");
        click(change, R.id.update_ok);
        waitToast("资金密码修改成功");
        assertEquals(MD5Util.md5("445566"), server.state().users.get("10000005").getString("payPwd"));

        // The forgotten-password path opens change mode with empty fields and uses only the forget
        // link.
        PaymentPasswordActivity forgot = fill("1", "", "", "");
        click(forgot, R.id.forget_pwd);
        BackPayPasswordOneActivity one = open(BackPayPasswordOneActivity.class, waitStarted(BackPayPasswordOneActivity.class));
        // The phone of user 10000005 shows only its first three and last four digits.
        assertEquals("手机号码： 138****0005", text(one, R.id.phone));
        click(one, R.id.send_code);
        waitToast("验证码已成功发送");
        type(one, R.id.smscode, server.state().codes.get("paypwd:10000005"));
        click(one, R.id.find_pwd_ok);
        BackPayPasswordTwoActivity two = open(BackPayPasswordTwoActivity.class, waitStarted(BackPayPasswordTwoActivity.class));
        type(two, R.id.pwd, "778899");
        type(two, R.id.pwds, "778899");
        click(two, R.id.find_pwd_ok);
        waitToast("资金密码重置成功");
        // A successful reset must also close the code screen and the change screen that led to it.
        waitFor(() -> one.isFinishing() && forgot.isFinishing());
        assertEquals(MD5Util.md5("778899"), server.state().users.get("10000005").getString("payPwd"));
    }

    @Test
    public void checksDigitsRepeatAndLoginPassword() {
        login("10000002", "abc123");
        PaymentPasswordActivity a = fill("0", "abc123", "11223", "11223");
        click(a, R.id.update_ok);
        assertEquals("资金密码请输入6位数字", ShadowToast.getTextOfLatestToast());
        a = fill("0", "abc123", "112233", "112234");
        click(a, R.id.update_ok);
        assertEquals("两次资金密码不一致", ShadowToast.getTextOfLatestToast());
        a = fill("0", "abc999", "112233", "112233");
        click(a, R.id.update_ok);
        waitToast("登录密码不正确");
        assertFalse(a.isFinishing());
    }

    @Test
    public void paymentPasswordIsSentInTheBody() {
        login("10000002", "abc123");
        Request[] seen = new Request[1];
        server.route("/user/setPayPwd.html", req -> {
            seen[0] = req;
            return Reply.text("{\"success\":true,\"msg\":\"资金密码设置成功\"}");
        });
        try {
            click(fill("0", "abc123", "012345", "012345"), R.id.update_ok);
            waitToast("资金密码设置成功");
        } finally {
            // Registering MoneyRoutes again in finally keeps the recording route from outliving
            // this test, even when the click or toast wait fails.
            new MoneyRoutes().register(server);
        }
        assertTrue(seen[0].body().contains("paypassword=" + MD5Util.md5("012345")));
        assertTrue(seen[0].body().contains("loginPwd=" + MD5Util.md5("abc123")));
    }
}
