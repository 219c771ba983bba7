/*
 * Drives the login screen against the fake server. A phone login must store the user ID, a token
 * the server knows, the phone and the money balance. A wrong password must show the server's
 * message and store no token. Bad input is refused on the device.
 */
package com.elnovo.bijie.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.BaseApplication;
import com.elnovo.bijie.common.config.SharedPreferencesManager;

public class LoginActivityTest extends AccountTestBase {

    @Test
    public void logsInWithPhoneAndKeepsProfileAndMoney() {
        // A phone number logs in too, but the stored user ID is the server's 8-digit ID, not the
        // number typed.
        login("13800000001", "abc123");
        assertEquals("10000001", SharedPreferencesManager.getUserId());
        assertEquals("10000001", server.state().tokens.get(SharedPreferencesManager.getTOKEN()));
        assertEquals("13800000001", SharedPreferencesManager.getMOBLIE());
        assertEquals("10000.00", BaseApplication.getUserMoney().getFree());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        LoginActivity a = open(LoginActivity.class, null);
        type(a, R.id.username, "10000001");
        type(a, R.id.userpwd, "abc124");
        click(a, R.id.login_but);
        waitToast("密码错误");
        assertFalse(a.isFinishing());
        assertEquals("", SharedPreferencesManager.getTOKEN());
    }

    @Test
    public void checksFieldsBeforeSending() {
        LoginActivity a = open(LoginActivity.class, null);
        type(a, R.id.username, "1380000");
        type(a, R.id.userpwd, "abc123");
        // "1380000" has seven digits, so it matches neither an ID like 10000001 nor a phone like
        // 13800000001. The button stays unclickable, so login() is called directly to reach the
        // check behind it.
        assertFalse(a.findViewById(R.id.login_but).isClickable());
        a.login();
        assertEquals("请输入正确的ID或者手机号码", ShadowToast.getTextOfLatestToast());
        type(a, R.id.username, "13800000001");
        assertTrue(a.findViewById(R.id.login_but).isClickable());
        type(a, R.id.userpwd, "");
        a.login();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // "abc 12" has six characters but holds a space, so it fails the format rule rather than
        // the empty check.
        type(a, R.id.userpwd, "abc 12");
        a.login();
        assertEquals("密码必须由6-16位字母、数字、符号组成", ShadowToast.getTextOfLatestToast());
    }
}
