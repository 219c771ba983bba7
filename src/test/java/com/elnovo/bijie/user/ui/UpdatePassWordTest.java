/*
 * Checks changing the login password. On success the old token is dropped locally and on the
 * server, and a login screen opens that back cannot leave; the new password then logs in. Local
 * checks (length, repeat, same as old) come before the server's check of the old password. The
 * screen refuses to run without a login.
 */
package com.elnovo.bijie.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.config.SharedPreferencesManager;

public class UpdatePassWordTest extends AccountTestBase {

    @Test
    public void changesPasswordThenMustLogInAgain() {
        login("10000003", "abc123");
        String token = SharedPreferencesManager.getTOKEN();
        UpdatePassWordActivity a = open(UpdatePassWordActivity.class, null);
        type(a, R.id.old_pwd, "abc123");
        type(a, R.id.pwd, "xyz789");
        type(a, R.id.new_pwd, "xyz789");
        click(a, R.id.update_ok);
        LoginActivity login = open(LoginActivity.class, waitStarted(LoginActivity.class));
        waitFor(a::isFinishing);
        assertEquals("", SharedPreferencesManager.getTOKEN());
        assertFalse(server.state().tokens.containsKey(token));
        // 改密后的登录页不能返回
        assertEquals(View.GONE, login.findViewById(R.id.head_left_click).getVisibility());
        login.onBackPressed();
        assertFalse(login.isFinishing());
        type(login, R.id.username, "10000003");
        type(login, R.id.userpwd, "xyz789");
        click(login, R.id.login_but);
        waitFor(login::isFinishing);
        assertEquals("10000003", SharedPreferencesManager.getUserId());
    }

    @Test
    public void checksNewPasswordAndOldPassword() {
        login("10000001", "abc123");
        UpdatePassWordActivity a = open(UpdatePassWordActivity.class, null);
        type(a, R.id.old_pwd, "abc123");
        // Three characters fail the length check before the repeat is even compared.
        type(a, R.id.pwd, "abc");
        click(a, R.id.update_ok);
        assertEquals("密码长度不正确", ShadowToast.getTextOfLatestToast());
        type(a, R.id.pwd, "abc123");
        type(a, R.id.new_pwd, "abc124");
        click(a, R.id.update_ok);
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        // With both new fields equal to the old "abc123", only the same-as-old rule is left to
        // fail.
        type(a, R.id.new_pwd, "abc123");
        click(a, R.id.update_ok);
        assertEquals("新密码不能与旧密码相同", ShadowToast.getTextOfLatestToast());
        // A wrong old password passes every local check and is refused only after the request,
        // hence waitToast.
        type(a, R.id.old_pwd, "wrong1");
        click(a, R.id.update_ok);
        waitToast("修改失败！");
    }

    @Test
    public void withoutLoginAsksToLogIn() {
        // Opened with no login, the screen toasts at once, finishes and starts the login screen.
        UpdatePassWordActivity a = open(UpdatePassWordActivity.class, null);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        waitStarted(LoginActivity.class);
    }
}
