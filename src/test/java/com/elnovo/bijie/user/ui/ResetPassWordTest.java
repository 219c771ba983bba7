/*
 * Covers the forgotten login password. The login screen's link opens a phone screen that requests
 * an SMS code, then a screen that takes the code and the new password twice. After a reset, the
 * new password must log in. An unknown phone and a wrong code must both be refused.
 */
package com.elnovo.bijie.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.config.SharedPreferencesManager;

public class ResetPassWordTest extends AccountTestBase {

    @Test
    public void resetsForgottenPasswordThenLogsInWithIt() {
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.find_pwd);
        ResetPassWordActivity one = open(ResetPassWordActivity.class, waitStarted(ResetPassWordActivity.class));
        type(one, R.id.phone_number, "13800000004");
        click(one, R.id.mSendCode);
        ResetPassWordOkActivity two = open(ResetPassWordOkActivity.class, waitStarted(ResetPassWordOkActivity.class));
        // The server keeps the code under "findpass:" plus the phone, so the test types the real
        // one.
        type(two, R.id.code, server.state().codes.get("findpass:13800000004"));
        type(two, R.id.pwd, "new12345");
        type(two, R.id.pwds, "new12346");
        click(two, R.id.find_pwd_ok);
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(two, R.id.pwds, "new12345");
        click(two, R.id.find_pwd_ok);
        waitToast("修改成功");
        login("10000004", "new12345");
        assertEquals("10000004", SharedPreferencesManager.getUserId());
    }

    @Test
    public void unknownPhoneAndWrongCodeAreRefused() {
        ResetPassWordActivity one = open(ResetPassWordActivity.class, null);
        type(one, R.id.phone_number, "13700000000");
        click(one, R.id.mSendCode);
        waitToast("用户不存在");
        // Screen two is opened directly with the phone extra, skipping the code request, so that
        // only the wrong code is tested.
        android.content.Intent i = new android.content.Intent().putExtra("phone", "13800000002");
        ResetPassWordOkActivity two = open(ResetPassWordOkActivity.class, i);
        type(two, R.id.code, "000000");
        type(two, R.id.pwd, "new12345");
        type(two, R.id.pwds, "new12345");
        click(two, R.id.find_pwd_ok);
        waitToast("验证码错误");
        assertFalse(two.isFinishing());
    }
}
