/*
 * Walks the app screen by screen from the launcher activity against the stub server and prints
 * what each screen showed. Each screen is built and set up from the intent the previous one
 * started. It then runs for up to ten seconds, until it starts another activity or finishes. Its
 * name, visible texts, latest toast and open dialog are printed once it stops.
 */
package com.elnovo.bijie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command, not a test (its name keeps it out of the normal test run): starts
 * the stub server, then the app from its launcher activity, and prints each screen it passes
 * through with the texts visible on it (and its last toast and dialog) before it left.
 */
public class StartApp extends ServerTestBase {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The first intent is the launcher entry, and the loop runs until a screen stops without
        // starting another.
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (next != null) {
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Cleared per screen, so the toast printed belongs to this screen.
            ShadowToast.reset();
            // Cleared so the polling loop only sees activities started by this screen.
            next = null;
            // the app's clock runs with real time, at most 10 s on one screen
            for (int i = 0; i < 100 && next == null && !screen.isFinishing(); i++) {
                // Advances the main looper's clock by 100 ms each pass, alongside the 100 ms real
                // sleep, so 100 passes give up to ten seconds.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
                // Takes only the first started activity; any further ones stay queued and are
                // picked up as the next screen's intent.
                next = shadowOf(app).getNextStartedActivity();
            }
            System.out.println("== " + screen.getClass().getSimpleName());
            System.out.println("   " + String.join(" | ", texts(screen.getWindow().getDecorView(), new ArrayList<String>())));
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
            }
            Dialog d = ShadowDialog.getLatestDialog();
            // Only a dialog still showing is printed; the latest dialog may be from an earlier
            // screen and already dismissed.
            if (d != null && d.isShowing()) {
                System.out.println("   dialog: " + String.join(" | ", texts(d.getWindow().getDecorView(), new ArrayList<String>())));
            }
        }
    }

    /**
     * Collects text depth-first into out and returns the same list.
     */
    private static List<String> texts(View v, List<String> out) {
        // Empty texts are skipped, and newlines become spaces so each screen prints on one line.
        if (v.isShown() && v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString().replace('\n', ' '));
        }
        // Hidden groups are not entered, so text inside them never appears.
        if (v.isShown() && v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }
}
