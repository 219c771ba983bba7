/*
 * Gives the server-backed Robolectric tests a shared stub server and two polling helpers. The
 * server lives in a static field, so every subclass in the same JVM reuses the first instance.
 * waitFor pumps the main looper until a condition holds or ten seconds pass. waitStarted builds on
 * it to wait for a particular activity launch.
 */
package com.elnovo.bijie;

import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * Base of the tests that run the app against the stub server: starts the server once and points
 * the app at it through the "bijie.server" setting before the application is created.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        // Started only on the first test class; later classes keep the same server and its state.
        if (server == null) {
            server = StubServer.start(0, 0);
        }
        // Set again for every class, since each class needs it before Robolectric creates the
        // application for its tests.
        System.setProperty("bijie.server", server.baseUrl());
    }

    /** Runs the main looper until the condition holds (replies arrive on background threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // Each pass idles the main looper so posted callbacks run, then sleeps 20 ms to let
        // network threads progress.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until a screen of this class has been started and returns its intent. */
    protected static Intent waitStarted(Class<? extends Activity> cls) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            // Drains the queue of started intents. Intents for other classes are consumed and
            // lost, so a test cannot wait for them afterwards.
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent().getClassName().equals(cls.getName())) {
                    // A one-element array serves as a holder the lambda can write into.
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
