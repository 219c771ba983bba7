package com.elnovo.bijie.user.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.elnovo.bijie.R;
import com.elnovo.bijie.ServerTestBase;

/** Screen helpers for the account tests: type, click, wait for a toast or a started screen, log in. */
public abstract class AccountTestBase extends ServerTestBase {

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until a screen of this class has been started and returns its intent. */
    static Intent waitStarted(Class<? extends Activity> cls) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Logs in through the login screen and waits until it has closed. */
    static void login(String id, String password) {
        LoginActivity a = open(LoginActivity.class, null);
        type(a, R.id.username, id);
        type(a, R.id.userpwd, password);
        click(a, R.id.login_but);
        waitFor(a::isFinishing);
    }
}
