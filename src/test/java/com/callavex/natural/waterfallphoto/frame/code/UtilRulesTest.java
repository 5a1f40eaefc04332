/*
 * Robolectric tests pinning Util's number sorting, folder listings by extension and remote-config
 * marketing values, plus Decompress's unzip and the code it saves in shared preferences. Every
 * test works with the application context and files under Util's apk folder; the marketing test
 * sets system properties and clears them in finally.
 */
package com.callavex.natural.waterfallphoto.frame.code;

import android.content.Context;

import com.callavex.natural.waterfallphoto.frame.code.models.AppImageModel;
import com.callavex.natural.waterfallphoto.frame.code.models.Decompress;
import com.callavex.natural.waterfallphoto.frame.code.textcolor.liveGlobal;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UtilRulesTest extends AppTestBase {

    private final Context context = RuntimeEnvironment.getApplication();

    private static ArrayList<String> names(String... names) {
        return new ArrayList<>(Arrays.asList(names));
    }

    private static File touch(File dir, String name) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        new FileOutputStream(f).close();
        return f;
    }

    @Test
    public void sortsByNumberAfterUnderscore() {
        Util util = new Util(context);
        // frame_2 sorts as 2, 7.png as 7 and frame_10 as 10, with photo.png, which has no number,
        // first; a text sort would have put 10 before 2.
        ArrayList<String> input = names("frames/frame_10.png", "frames/frame_2.png", "7.png", "photo.png");
        assertEquals(names("photo.png", "frames/frame_2.png", "7.png", "frames/frame_10.png"), util.GetArrayListInSortingOrder(input));
        // The input keeps its original order, so the method sorts a copy.
        assertEquals("frames/frame_10.png", input.get(0));
        assertEquals(names("frames/frame_10.png", "7.png", "frames/frame_2.png", "photo.png"), util.getArrayListInSortingOrderReverse(input));
        // Null or empty input gives an empty list when ascending but null when descending, so
        // callers of the reverse sort must check for null.
        assertEquals(new ArrayList<String>(), util.GetArrayListInSortingOrder(null));
        assertEquals(new ArrayList<String>(), util.GetArrayListInSortingOrder(new ArrayList<>()));
        assertNull(util.getArrayListInSortingOrderReverse(null));
        assertNull(util.getArrayListInSortingOrderReverse(new ArrayList<>()));
    }

    @Test
    public void folderListingsFilterByExtension() throws Exception {
        Util util = new Util(context);
        File dir = new File(util.getApkFolder(), "listing");
        String png = touch(dir, "a.png").getPath();
        String bigPng = touch(dir, "b.PNG").getPath();
        String jpg3 = touch(dir, "effect_3.jpg").getPath();
        String jpg1 = touch(dir, "effect_1.JPG").getPath();
        touch(dir, "c.jpeg");
        List<String> pngs = util.getImageFromFolder(dir.getPath());
        // The png listing matches the extension in either case and its order isn't checked; the
        // jpg listing takes .jpg and .JPG but not .jpeg and comes back sorted by number, effect_1
        // before effect_3.
        assertEquals(2, pngs.size());
        assertTrue(pngs.containsAll(Arrays.asList(png, bigPng)));
        assertEquals(Arrays.asList(jpg1, jpg3), util.getImageFromFolderJPG(dir.getPath()));
        // A missing folder gives null rather than an empty list.
        assertNull(util.getImageFromFolder(dir.getPath() + "/missing"));
        assertNull(util.getImageFromFolderJPG(dir.getPath() + "/missing"));
        // A folder holding only a jpg gives an empty png list.
        assertTrue(util.getImageFromFolder(touch(new File(dir, "empty"), "x.jpg").getParent()).isEmpty());
    }

    @Test
    public void marketingValuesComeFromRemoteConfig() {
        // With nothing set the status is off and the list empty.
        assertFalse(Util.getMarketingStatus());
        assertTrue(Util.getAppMarketingList().isEmpty());
        // Upper-case ON still counts as on.
        System.setProperty("remoteconfig.app_marketing_status", "ON");
        System.setProperty("remoteconfig.app_marketing", "[{\"name\":\"Lake\",\"image\":\"i.png\",\"appLink\":\"https://apps.example/lake\"}]");
        try {
            liveGlobal.mFirebaseRemoteConfig.fetchAndActivate();
            assertTrue(Util.getMarketingStatus());
            List<AppImageModel> apps = Util.getAppMarketingList();
            assertEquals(1, apps.size());
            assertEquals("Lake", apps.get(0).getName());
            assertEquals("https://apps.example/lake", apps.get(0).getAppLink());
        } finally {
            System.clearProperty("remoteconfig.app_marketing_status");
            System.clearProperty("remoteconfig.app_marketing");
        }
    }

    @Test
    public void decompressStoresCodeWhereCallersReadIt() throws Exception {
        File zip = new File(new Util(context).getApkFolder(), "effects.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("effects/effect_1.jpg"));
            out.write(new byte[]{1, 2, 3});
        }
        // unzip extracts entries next to the zip and saves the code under the given key in that
        // key's _update preferences file: effect into effect_update, frame into frame_update.
        new Decompress(context, zip).unzip("effect", "7");
        assertEquals(3, new File(zip.getParentFile(), "effects/effect_1.jpg").length());
        assertEquals("7", context.getSharedPreferences("effect_update", 0).getString("effect", "0"));
        new Decompress(context, zip).unzip("frame", "5");
        assertEquals("5", context.getSharedPreferences("frame_update", 0).getString("frame", "0"));
    }
}
