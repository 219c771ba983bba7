/*
 * Runs registration across its two screens against the fake server. Step one sends an SMS code for
 * the phone and checks it. Step two sets the password and an optional referrer ID and must leave
 * the new user logged in. stepOne reads the code the server keeps under "register:" plus the
 * phone, and returns the intent that opens screen two. The refusals checked are a phone already
 * registered, a wrong code, a referrer ID of the wrong length or unknown, and an all-digit
 * password.
 */
package com.elnovo.bijie.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

import com.elnovo.bijie.R;
import com.elnovo.bijie.common.config.SharedPreferencesManager;

public class RegisterTest extends AccountTestBase {

    /** Step one up to the second screen: phone, SMS code (read from the server), code check. */
    private Intent stepOne(String phone) {
        RegisteredOneActivity one = open(RegisteredOneActivity.class, null);
        type(one, R.id.userid, phone);
        click(one, R.id.send_code);
        waitFor(() -> server.state().codes.containsKey("register:" + phone));
        // Once the code is sent, the view linear_yuyin must become visible.
        assertEquals(View.VISIBLE, one.findViewById(R.id.linear_yuyin).getVisibility());
        type(one, R.id.smscode, server.state().codes.get("register:" + phone));
        click(one, R.id.login_but);
        return waitStarted(RegisteredTwoActivity.class);
    }

    @Test
    public void registersWithReferrerAndIsLoggedIn() {
        RegisteredTwoActivity two = open(RegisteredTwoActivity.class, stepOne("13900000001"));
        type(two, R.id.edittext_passwrod, "abc123");
        type(two, R.id.edittext_tuijianren, "10000001");
        click(two, R.id.login_but);
        waitFor(two::isFinishing);
        assertEquals("13900000001", SharedPreferencesManager.getUserName());
        assertEquals("13900000001", server.state().users.get(SharedPreferencesManager.getUserId()).getString("mobile"));
        assertEquals("10000001", server.state().users.get(SharedPreferencesManager.getUserId()).getString("agentId"));
        assertEquals("13900000001", SharedPreferencesManager.getMOBLIE());
    }

    @Test
    public void refusesTakenPhoneWrongCodeAndBadReferrer() {
        RegisteredOneActivity one = open(RegisteredOneActivity.class, null);
        type(one, R.id.userid, "13800000001");
        click(one, R.id.send_code);
        waitToast("手机号码已注册");
        type(one, R.id.userid, "13900000002");
        type(one, R.id.smscode, "000000");
        click(one, R.id.login_but);
        waitToast("验证输入错误");

        Intent intent = stepOne("13900000003");
        RegisteredTwoActivity two = open(RegisteredTwoActivity.class, intent);
        type(two, R.id.edittext_passwrod, "abc123");
        // "1000000" has seven digits, one short of an ID like 10000001, and gets the length
        // message. "10000002" has the right length but is refused as invalid.
        type(two, R.id.edittext_tuijianren, "1000000");
        click(two, R.id.login_but);
        waitToast("推荐人ID长度为8位");
        type(two, R.id.edittext_tuijianren, "10000002");
        click(two, R.id.login_but);
        waitToast("无效的推荐人ID");
        type(two, R.id.edittext_tuijianren, "");
        // "123456" is all digits and is refused, while "abc123" passed above. Clearing the
        // referrer first keeps the referrer checks out of the way.
        type(two, R.id.edittext_passwrod, "123456");
        click(two, R.id.login_but);
        waitToast("密码只能为字母数组组合");
        assertTrue(SharedPreferencesManager.getTOKEN().isEmpty());
    }
}
