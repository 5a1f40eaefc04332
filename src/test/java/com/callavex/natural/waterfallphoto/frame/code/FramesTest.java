/*
 * Robolectric tests for the nwfFrames frame picker. They cover where its frame list comes from: an
 * icon folder under the APK folder, or the HTTP backend with frames in number order. They also
 * cover when the loading dialog closes, when the effects zip is fetched and unpacked, what a tap
 * on a row does in the photo flow and in the editor flow, and the EXIF and scaling helpers. One
 * backend, started before any test, serves a temporary data folder. Tests fill static fields such
 * as nwfFrames.list and nwfCResources.selectedImageUri before opening the screen.
 */
package com.callavex.natural.waterfallphoto.frame.code;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.exifinterface.media.ExifInterface;

import com.callavex.natural.waterfallphoto.frame.R;
import com.callavex.natural.waterfallphoto.frame.code.textcolor.liveGlobal;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.imageio.ImageIO;

import backend.BackendStandIn;
import host.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FramesTest extends AppTestBase {

    /**
     * Relative path, so it resolves against the test process's working directory.
     */
    static final Path DATA = Paths.get("stubs/backend/data");

    /** The stand-in's data, with frames numbered 1, 2, 10 so that name order differs from number order. */
    @BeforeClass
    public static void startBackend() throws Exception {
        // Only the frames folder is built here; code.txt and effects are symbolic links back to
        // DATA, so those files are shared rather than copied.
        Path data = Files.createTempDirectory("data");
        Files.createSymbolicLink(data.resolve("code.txt"), DATA.resolve("code.txt").toAbsolutePath());
        Files.createSymbolicLink(data.resolve("effects"), DATA.resolve("effects").toAbsolutePath());
        Files.createDirectory(data.resolve("frames"));
        // All three files are copies of frame_1.png; as plain text, frame_10 sorts between frame_1
        // and frame_2, which is the order the server test must not see.
        for (String n : new String[]{"1", "2", "10"}) {
            Files.copy(DATA.resolve("frames/frame_1.png"), data.resolve("frames/frame_" + n + ".png"));
        }
        // Kept in the inherited backend field; the error-response test changes this server's
        // response code and sets it back afterwards.
        backend = StartApp.serve(data.toFile());
    }

    static String apk() {
        return new Util(RuntimeEnvironment.getApplication()).getApkFolder();
    }

    /**
     * Waits twice because rows appear only after layout and their bitmaps load asynchronously:
     * first for the holder at that adapter position, then for a drawable on its img view.
     */
    static ImageView image(nwfFrames frames, int row) throws Exception {
        waitUntil(() -> frames.rv_frame.findViewHolderForAdapterPosition(row) != null);
        ImageView img = frames.rv_frame.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.img);
        waitUntil(() -> img.getDrawable() != null);
        return img;
    }

    /**
     * Sends a real down/up pair at the centre of the row's item view, so the list's own touch
     * handling runs. For example, an item spanning left 0, right 200, top 300, bottom 500 is
     * touched at (100, 400). UP comes 50 ms after DOWN, and the main looper is drained so the
     * click handler has run before returning.
     */
    static void tap(nwfFrames frames, int row) throws Exception {
        View v = image(frames, row);
        v = frames.rv_frame.findContainingItemView(v);
        float x = (v.getLeft() + v.getRight()) / 2f, y = (v.getTop() + v.getBottom()) / 2f;
        frames.rv_frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        frames.rv_frame.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes an all-black RGB JPEG of w by h with AWT into the APK folder, then sets only the EXIF
     * orientation tag; the pixels stay unrotated, so any later swap of width and height comes from
     * the app reading the tag. A repeated name overwrites the earlier file.
     */
    static String jpeg(String name, int w, int h, int orientation) throws Exception {
        File f = new File(apk(), name);
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
        ExifInterface exif = new ExifInterface(f.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return f.getPath();
    }

    /**
     * Compares "WxH" strings so a failure message shows both sides at once, e.g. expected 200x300
     * but was 300x200.
     */
    static void assertSize(int w, int h, Bitmap b) {
        assertEquals(w + "x" + h, b.getWidth() + "x" + b.getHeight());
    }

    @Test
    public void framesComeFromIconFolderThenFromCache() throws Exception {
        File icons = new File(apk() + "Natural Water Frame(icon)");
        icons.mkdirs();
        for (String n : new String[]{"frame_1.png", "frame_2.png"}) {
            Files.copy(DATA.resolve("frames/" + n), new File(icons, n).toPath());
        }
        nwfFrames frames = open(nwfFrames.class, new Intent());
        assertEquals(2, frames.rv_frame.getAdapter().getItemCount());
        // The first entry must be a full path inside the icon folder on device storage, not a
        // server-relative name like those in the next test.
        assertTrue(nwfFrames.list.get(0).startsWith(icons.getPath()) && nwfFrames.list.get(0).contains("storage"));
        // Waits until the second row shows its image before the icon files are removed.
        image(frames, 1);
        for (File f : icons.listFiles()) {
            f.delete();
        }
        // With the icon folder emptied, a second open must still list two frames and show no
        // loading dialog.
        nwfFrames again = open(nwfFrames.class, new Intent());
        assertEquals(2, again.rv_frame.getAdapter().getItemCount());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void framesComeFromServerSortedByNumber() throws Exception {
        // No icon folder exists in this test, so the screen shows a loading dialog and asks the
        // backend.
        nwfFrames frames = open(nwfFrames.class, new Intent());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertNotNull(loading);
        image(frames, 0);
        // Numeric order 1, 2, 10; a plain string sort would give 1, 10, 2.
        assertEquals(Arrays.asList("frames/frame_1.png", "frames/frame_2.png", "frames/frame_10.png"), nwfFrames.list);
        assertFalse(loading.isShowing());
    }

    /** A server error or an empty list closes the loading dialog, and the server is not asked again. */
    @Test
    public void serverAnswersWithoutFramesCloseLoading() throws Exception {
        // Makes the backend answer with a failure code; the finally block restores "1" so later
        // tests get frames.
        backend.setResponseCode("0");
        try {
            open(nwfFrames.class, new Intent());
            Dialog loading = ShadowDialog.getLatestDialog();
            waitUntil(() -> !loading.isShowing());
        } finally {
            backend.setResponseCode("1");
        }
        // A second server over an empty folder, for an answer that succeeds but lists no frames.
        BackendStandIn empty = StartApp.serve(Files.createTempDirectory("empty").toFile());
        try {
            // Remote config is fetched again before the screen opens; the finally block puts the
            // remoteconfig.site_url property back to the class backend's URL.
            liveGlobal.mFirebaseRemoteConfig.fetchAndActivate();
            nwfFrames frames = open(nwfFrames.class, new Intent());
            Dialog loading = ShadowDialog.getLatestDialog();
            waitUntil(() -> !loading.isShowing());
            // After the dialog closes, waits and drains the looper once more; a second request
            // showing its own dialog would make a new instance the latest.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(loading, ShadowDialog.getLatestDialog());
            assertEquals(0, frames.rv_frame.getAdapter().getItemCount());
        } finally {
            empty.stop();
            System.setProperty("remoteconfig.site_url", backend.url());
        }
    }

    @Test
    public void closedFramesScreenNoLongerUnzipsEffectsPack() throws Exception {
        ActivityController<nwfFrames> frames = Robolectric.buildActivity(nwfFrames.class, new Intent()).create();
        frames.destroy();
        // About two seconds of idling in 20 ms steps gives pending background work time to finish;
        // none of it may create the effects folder.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(new File(apk() + "effects").exists());
    }

    @Test
    public void effectsPackDownloadedOnlyWhenCodeOrFolderDiffers() throws Exception {
        File zip = new File(apk() + "effects.zip"), effects = new File(apk() + "effects");
        nwfFrames frames = open(nwfFrames.class, new Intent());
        // The effect value in the effect_update preferences starts at the default "0" and must
        // reach "1".
        waitUntil(() -> "1".equals(frames.getSharedPreferences("effect_update", 0).getString("effect", "0")));
        assertEquals(Arrays.asList("effect_1.jpg", "effect_2.jpg"), Arrays.asList(effects.list()).stream().sorted().toList());
        // Removing only the zip, while the folder and stored value stay the same, must not bring a
        // new download within two seconds of idling.
        zip.delete();
        open(nwfFrames.class, new Intent());
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(zip.exists());
        // Files go first because File.delete fails on a non-empty directory; with the folder gone,
        // the next open must unpack both effect images again.
        for (File f : effects.listFiles()) {
            f.delete();
        }
        effects.delete();
        open(nwfFrames.class, new Intent());
        waitUntil(() -> effects.exists() && effects.list().length == 2);
    }

    @Test
    public void tapInPhotoFlowDecodesPhotoAndOpensEditor() throws Exception {
        // A 300x200 photo tagged ROTATE_90 must come back as 200x300 in both bitmaps.
        nwfCResources.selectedImageUri = jpeg("photo.jpg", 300, 200, ExifInterface.ORIENTATION_ROTATE_90);
        // Rows are placed in the static list before the screen opens, giving a row 1 to tap.
        nwfFrames.list.addAll(Arrays.asList("frames/frame_1.png", "frames/frame_2.png"));
        // The cameraimage extra marks the photo flow, where a tap starts the nwfPMenu editor with
        // the tapped row as id.
        nwfFrames frames = open(nwfFrames.class, new Intent().putExtra("cameraimage", nwfCResources.selectedImageUri));
        tap(frames, 1);
        Intent editor = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(nwfPMenu.class.getName(), editor.getComponent().getClassName());
        assertEquals(1, editor.getIntExtra("id", -1));
        assertSize(200, 300, nwfCResources.bmA);
        assertSize(200, 300, nwfCResources.bmA_original);
        assertNotSame(nwfCResources.bmA, nwfCResources.bmA_original);
    }

    @Test
    public void tapFromEditorReturnsIndex() throws Exception {
        nwfCResources.selectedImageUri = jpeg("photo.jpg", 300, 200, ExifInterface.ORIENTATION_NORMAL);
        nwfFrames.list.addAll(Arrays.asList("frames/frame_1.png", "frames/frame_2.png"));
        // from=select marks the editor flow: a tap finishes this screen with RESULT_OK and the row
        // index instead of starting an activity.
        nwfFrames frames = open(nwfFrames.class, new Intent().putExtra("from", "select"));
        tap(frames, 1);
        assertTrue(frames.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(frames).getResultCode());
        assertEquals(1, shadowOf(frames).getResultIntent().getIntExtra("id", -1));
        assertSize(300, 200, nwfCResources.bmA);
        assertSize(300, 200, nwfCResources.bmA_original);
    }

    @Test
    public void exifOrientationRotatesOnlyForRightAngles() throws Exception {
        // Each case is {orientation, expected width, expected height} for this 30x20 bitmap: 90
        // and 270 swap to 20x30, while 180, normal and a horizontal flip keep 30x20.
        Bitmap sampled = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        int[][] cases = {{ExifInterface.ORIENTATION_ROTATE_90, 20, 30}, {ExifInterface.ORIENTATION_ROTATE_180, 30, 20},
                {ExifInterface.ORIENTATION_ROTATE_270, 20, 30}, {ExifInterface.ORIENTATION_NORMAL, 30, 20},
                {ExifInterface.ORIENTATION_FLIP_HORIZONTAL, 30, 20}};
        for (int[] c : cases) {
            // Each orientation gets its own JPEG; the method is called on an nwfFrames made with
            // new rather than launched.
            assertSize(c[1], c[2], new nwfFrames().applyExifOrientation(sampled, jpeg("o" + c[0] + ".jpg", 300, 200, c[0])));
        }
    }

    @Test
    public void scaleDownFitsBothSides() {
        // 5000x2500 with a limit of 2500 scales both sides by 0.5 to 2500x1250, keeping the 2:1
        // ratio.
        assertSize(2500, 1250, nwfPMenu.scaleDown(Bitmap.createBitmap(5000, 2500, Bitmap.Config.ARGB_8888), 2500f, true));
    }
}
