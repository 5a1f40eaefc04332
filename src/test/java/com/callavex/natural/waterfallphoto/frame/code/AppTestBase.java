/*
 * Starts the backend once per test class, serving files from stubs/backend/data, and stops it
 * afterwards. Before each test it prepares the phone and empties the static frame list. Helpers
 * open an activity, follow the last started intent, and pump the main looper while polling a
 * condition.
 */
package com.callavex.natural.waterfallphoto.frame.code;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import backend.BackendStandIn;
import host.HostRunner;
import host.StartApp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app as StartApp does, with the backend stand-in behind site_url. */
@RunWith(HostRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTestBase {

    /**
     * Static, so every test in a class talks to the same running backend.
     */
    static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = StartApp.serve(new File("stubs/backend/data"));
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void setUpPhone() throws Exception {
        StartApp.setUpPhone();
        // nwfFrames.list is static and would otherwise carry frames from an earlier test.
        nwfFrames.list = new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        // Points the intent at the requested activity class before launching.
        return (T) StartApp.launch(intent.setClass(RuntimeEnvironment.getApplication(), type));
    }

    /** The activity the app started last, created as the system would. */
    static Activity next() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // getNextStartedActivity takes the intent out of the queue, so each started activity is
        // returned once. The result is null when none is waiting.
        return intent == null ? null : StartApp.launch(intent);
    }

    /** Runs the main looper until the condition holds (network and downloads run on threads). */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 500 tries with 20 ms sleeps allow about ten seconds, plus looper time, before failing.
        for (int i = 0; i < 500; i++) {
            // Idling runs the main-thread tasks posted by background work before the condition is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
