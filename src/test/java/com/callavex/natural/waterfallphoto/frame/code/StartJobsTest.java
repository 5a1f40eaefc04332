package com.callavex.natural.waterfallphoto.frame.code;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;

import com.callavex.natural.waterfallphoto.frame.R;
import com.callavex.natural.waterfallphoto.frame.code.textcolor.liveGlobal;
import com.callavex.natural.waterfallphoto.frame.nwfSplashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import host.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartJobsTest extends AppTestBase {

    @Test
    public void splashOpensStartScreenAfterFourSeconds() throws Exception {
        Activity splash = StartApp.launch(StartApp.setUpPhone());
        assertTrue(splash instanceof nwfSplashActivity);
        assertNotNull(((liveGlobal) RuntimeEnvironment.getApplication()).appOpenManager);
        assertEquals(backend.url(), Util.getConfigValue("site_url"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(next() instanceof nwfSOption);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startScreenDownloadsAndUnzipsFramePack() throws Exception {
        nwfSOption start = open(nwfSOption.class, new android.content.Intent());
        File icons = new File(new Util(start).getApkFolder() + "Natural Water Frame(icon)");
        waitUntil(() -> icons.exists() && icons.list().length == 3);
        SharedPreferences prefs = start.getSharedPreferences("frame_update", 0);
        waitUntil(() -> "1".equals(prefs.getString("frame", "0")));
        System.out.println("toast " + toast());
    }

    @Test
    public void serverMessageShownWhenCodeIsNotOne() throws Exception {
        backend.setResponseCode("0");
        backend.setMessage("Down for maintenance");
        try {
            open(nwfSOption.class, new android.content.Intent());
            waitUntil(() -> "Down for maintenance".equals(toast()));
        } finally {
            backend.setResponseCode("1");
        }
    }
}
