/*
 * Shared helpers for the account screen tests: find views by id to type, read and click, and open
 * activities through Robolectric's full lifecycle. Waiting relies on the inherited waitFor. login
 * drives the real login screen, so the app stores its user id and token, and detail reuses those
 * to fetch the profile straight from the stub server. pay drives the payment dialog's keypad digit
 * by digit.
 */
package com.elnovo.bijie.user.ui;

import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.elnovo.bijie.R;
import com.elnovo.bijie.ServerTestBase;
import com.elnovo.bijie.common.config.SharedPreferencesManager;
import com.elnovo.bijie.user.model.UserInformation;

/** Screen helpers for the account tests: type, click, wait for a toast or a started screen, log in. */
public abstract class AccountTestBase extends ServerTestBase {

    /**
     * setText fires any text watchers the screen registered, so input checks run as they would for
     * typed text.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Only the latest toast is compared; if that toast already has the text, the wait ends at
     * once.
     */
    static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup runs the activity through create, start and resume, so its views and listeners
        // exist when this returns.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Logs in through the login screen and waits until it has closed. */
    static void login(String id, String password) {
        LoginActivity a = open(LoginActivity.class, null);
        type(a, R.id.username, id);
        type(a, R.id.userpwd, password);
        click(a, R.id.login_but);
        // isFinishing turns true once the login screen closes itself after a successful reply;
        // otherwise the wait does not end early.
        waitFor(a::isFinishing);
    }

    /** The logged-in user's profile, read as FragmentUser reads it, for the screens that take it as an extra. */
    static UserInformation detail() throws Exception {
        URL url = new URL(server.baseUrl() + "/user/basedetail.html?userId=" + SharedPreferencesManager.getUserId()
                + "&token=" + SharedPreferencesManager.getTOKEN());
        try (InputStream in = url.openStream()) {
            // fastjson maps the reply's fields onto UserInformation, which screens take as the
            // "information" extra.
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), UserInformation.class);
        }
    }

    /** Types the password on the payment dialog's own keys and confirms (a second later: it ignores quicker taps). */
    static void pay(Dialog d, String digits) {
        ((EditText) d.findViewById(R.id.password)).setText("");
        // Index i holds key i's id, so keys[c - '0'] maps a digit to its button: '7' − '0' = 7 →
        // R.id.seven.
        int[] keys = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine};
        for (char c : digits.toCharArray()) {
            d.findViewById(keys[c - '0']).performClick();
        }
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // The interrupt is rethrown unchecked so callers need not declare it.
            throw new RuntimeException(e);
        }
        d.findViewById(R.id.payment).performClick();
    }
}
