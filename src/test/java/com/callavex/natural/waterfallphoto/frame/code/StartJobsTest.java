/*
 * Robolectric tests of the app's launch flow: the splash's timed handoff to the nwfSOption start
 * screen, its interplay with an app-open ad, the frame pack download and unzip driven by the
 * server's update code, the error toasts of the update check, the more-apps card and marketing
 * grid links, and the exit dialog. Delays posted to the main looper run only as idle advances its
 * clock, while downloads run on other threads, so those tests poll with waitUntil or sleep and
 * then drain the looper. Tests that change the backend's answers or system properties put them
 * back in finally blocks.
 */
package com.callavex.natural.waterfallphoto.frame.code;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.callavex.natural.waterfallphoto.frame.R;
import com.callavex.natural.waterfallphoto.frame.code.appopenad.AppOpenManager;
import com.callavex.natural.waterfallphoto.frame.code.textcolor.liveGlobal;
import com.callavex.natural.waterfallphoto.frame.nwfSplashActivity;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import backend.BackendStandIn;
import host.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartJobsTest extends AppTestBase {

    /**
     * Advances the main looper's clock by millis and runs every task due by then; idle(0) runs
     * only what is already due, which is how work posted from other threads gets delivered.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The folder the frame pack unzips into; BackendStandIn's frames.zip puts every png under this
     * folder name, so its existence and file count show that the unzip finished.
     */
    private static File iconFolder(Context context) {
        return new File(new Util(context).getApkFolder() + "Natural Water Frame(icon)");
    }

    @Test
    public void splashOpensStartScreenAfterFourSeconds() throws Exception {
        Activity splash = StartApp.launch(StartApp.setUpPhone());
        assertTrue(splash instanceof nwfSplashActivity);
        assertNotNull(((liveGlobal) RuntimeEnvironment.getApplication()).appOpenManager);
        assertEquals(backend.url(), Util.getConfigValue("site_url"));
        // 3900 ms starts nothing and 200 more, 4100 in all, starts the start screen, so the splash
        // delay must fall between those two times.
        idle(3900);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        idle(200);
        assertTrue(next() instanceof nwfSOption);
        idle(1000);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashComingBackOpensStartScreenAtOnce() {
        // Pausing before the delay ends keeps the start screen from opening even after 5000 ms,
        // and resuming then opens it with no further idling.
        ActivityController<nwfSplashActivity> splash = Robolectric.buildActivity(nwfSplashActivity.class).setup();
        splash.pause();
        idle(5000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        splash.resume();
        assertEquals(nwfSOption.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** A loaded app-open ad covers the splash (pausing it) until dismissed: the start screen opens once. */
    @Test
    public void splashOpensStartScreenOnceAfterAppOpenAd() throws Exception {
        ActivityController<nwfSplashActivity> splash = Robolectric.buildActivity(nwfSplashActivity.class).setup();
        // One-slot array so the anonymous ad can hand back the callback it receives, since a plain
        // local can't be assigned from inside the anonymous class.
        FullScreenContentCallback[] shown = new FullScreenContentCallback[1];
        // The ad is written straight into the manager's private appOpenAd field, because
        // AppOpenAd.load here never calls its callback.
        Field ad = AppOpenManager.class.getDeclaredField("appOpenAd");
        ad.setAccessible(true);
        ad.set(((liveGlobal) RuntimeEnvironment.getApplication()).appOpenManager, new AppOpenAd() {
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
                shown[0] = callback;
            }

            // Showing pauses the splash, as a full-screen ad covering it would.
            public void show(Activity activity) {
                splash.pause();
            }
        });
        // By the 4000 ms mark the app must have set the ad's callback, or shown[0] is still null
        // on the next line.
        idle(4000);
        shown[0].onAdDismissedFullScreenContent();
        splash.resume();
        // Exactly one start-screen launch is queued: the first get takes it and the second must
        // find nothing, so dismissal and resume together don't open it twice.
        assertEquals(nwfSOption.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void closedStartScreenNoLongerUnzipsFramePack() throws Exception {
        // Only create runs, so the screen is never resumed before it is destroyed.
        ActivityController<nwfSOption> start = Robolectric.buildActivity(nwfSOption.class).create();
        File icons = iconFolder(start.get());
        start.destroy();
        // Gives background work about two seconds (100 rounds of 20 ms), draining the main looper
        // each round, before checking that no icon folder appeared.
        for (int i = 0; i < 100; i++) {
            idle(0);
            Thread.sleep(20);
        }
        assertFalse(icons.exists());
    }

    @Test
    public void startScreenDownloadsAndUnzipsFramePackOnce() throws Exception {
        nwfSOption start = open(nwfSOption.class, new Intent());
        File icons = iconFolder(start);
        // The pack is ready once the icon folder holds three files and frame_update's frame key
        // holds the code the server reported.
        waitUntil(() -> icons.exists() && icons.list().length == 3
                && "1".equals(start.getSharedPreferences("frame_update", 0).getString("frame", "0")));
        File zip = new File(new Util(start).getApkFolder() + "frames.zip");
        // Deleting the zip lets the next open show whether a second download happened.
        assertTrue(zip.delete());

        // Same code and the folder there: no download.
        open(nwfSOption.class, new Intent());
        // A wait can't prove that something never happens, so the test sleeps a fixed 1.5 s and
        // drains the looper before checking.
        Thread.sleep(1500);
        idle(0);
        assertFalse(zip.exists());

        // Same code but the folder gone: the download is forced.
        for (File f : icons.listFiles()) {
            f.delete();
        }
        assertTrue(icons.delete());
        open(nwfSOption.class, new Intent());
        waitUntil(() -> icons.exists() && icons.list().length == 3);
    }

    @Test
    public void updateCheckErrorsShowToasts() throws Exception {
        // With ResponseCode 0 the update check fails and the server's ResponseMsg becomes the
        // toast.
        backend.setResponseCode("0");
        backend.setMessage("Down for maintenance");
        try {
            open(nwfSOption.class, new Intent());
            waitUntil(() -> "Down for maintenance".equals(toast()));
        } finally {
            // Restored even when the wait times out.
            backend.setResponseCode("1");
        }

        // The port is kept so the restarted server answers at the same URL the app already uses.
        int port = backend.port();
        backend.stop();
        try {
            open(nwfSOption.class, new Intent());
            // With nothing listening, the failed request yields the generic something_went_wrong
            // text.
            waitUntil(() -> RuntimeEnvironment.getApplication().getString(R.string.something_went_wrong).equals(toast()));
        } finally {
            backend = BackendStandIn.start(port, new File("stubs/backend/data"));
        }

        // With no active network and no network info the app treats the device as offline: the
        // no_internet toast is there at once, with no wait, and no pack is unzipped.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setDefaultNetworkActive(false);
        shadowOf(cm).setActiveNetworkInfo(null);
        nwfSOption offline = open(nwfSOption.class, new Intent());
        assertEquals(offline.getString(R.string.no_internet), toast());
        assertFalse(iconFolder(offline).exists());
    }

    @Test
    public void moreAppsCardOpensStoreLink() throws Exception {
        nwfSOption start = open(nwfSOption.class, new Intent());
        // Marketing is off by default, so the grid is hidden and the single more-apps card is
        // shown.
        assertEquals(View.GONE, start.findViewById(R.id.recyclerView).getVisibility());
        start.findViewById(R.id.cardView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent view = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(start.getString(R.string.store_link), view.getDataString());
    }

    @Test
    public void marketingGridOpensAppLinkOrToastsWithNoApp() throws Exception {
        String image = backend.url() + "/Suit_App/NaturalWaterfallPhotoFrame/marketing/app_1.png";
        System.setProperty("remoteconfig.app_marketing_status", "on");
        // Both rows use one image; the second row's link is x, which no installed app can open.
        System.setProperty("remoteconfig.app_marketing", "[{\"name\":\"Lake\",\"image\":\"" + image
                + "\",\"appLink\":\"https://apps.example/lake\"},{\"name\":\"Sea\",\"image\":\"" + image + "\",\"appLink\":\"x\"}]");
        try {
            liveGlobal.mFirebaseRemoteConfig.fetchAndActivate();
            nwfSOption start = open(nwfSOption.class, new Intent());
            RecyclerView grid = start.findViewById(R.id.recyclerView);
            assertEquals(View.GONE, start.findViewById(R.id.cardView).getVisibility());
            // RecyclerView creates its child views only during layout, so a 1080 by 1920 measure
            // and layout are needed before the two rows can be counted and clicked.
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 1920);
            assertEquals(2, grid.getChildCount());
            assertTrue(((androidx.recyclerview.widget.GridLayoutManager) grid.getLayoutManager()).getSpanCount() > 1);

            grid.getChildAt(0).findViewById(R.id.cardView).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle(0);
            assertEquals("https://apps.example/lake", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

            // checkActivities(true) makes startActivity throw ActivityNotFoundException when
            // nothing resolves the intent, which turns link x into the no-apps toast.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            grid.getChildAt(1).findViewById(R.id.cardView).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle(0);
            assertEquals(start.getString(R.string.message_no_apps_found), toast());
        } finally {
            // Cleared so later tests see marketing off again.
            System.clearProperty("remoteconfig.app_marketing_status");
            System.clearProperty("remoteconfig.app_marketing");
        }
    }

    @Test
    public void backAsksBeforeExit() throws Exception {
        nwfSOption start = open(nwfSOption.class, new Intent());
        // The first back press shows the exit dialog; No closes it and leaves the screen open.
        start.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        ((Button) exit.findViewById(R.id.btn_no)).performClick();
        assertFalse(exit.isShowing());
        assertFalse(start.isFinishing());
        // A second press builds a new dialog, so it is fetched again; Yes finishes the activity.
        start.onBackPressed();
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes)).performClick();
        assertTrue(start.isFinishing());
    }
}
