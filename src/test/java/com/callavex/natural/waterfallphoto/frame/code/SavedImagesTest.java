/*
 * Robolectric tests for two screens that show finished pictures. nwfSImage displays
 * nwfCResources.lastcreateimage and offers share, home, folder and back. nwfFrActivity is a
 * two-column grid of NWFPF_ PNGs, with a zoom dialog for sharing and deleting and an empty layout
 * when nothing is left. Sharing is checked the same way on both: a copy at images/share.jpg in the
 * cache folder must go through the app's FileProvider inside a chooser. Grid tests tap cells with
 * real touch events, confirm dialogs through their buttons and drain the main looper after each
 * step.
 */
package com.callavex.natural.waterfallphoto.frame.code;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callavex.natural.waterfallphoto.frame.R;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SavedImagesTest extends AppTestBase {

    /** FileProvider caches its roots, but each test has new folders. */
    @Before
    public void clearProviderRoots() throws Exception {
        // sCache is private and static, hence reflection and a null receiver; without clearing it,
        // a root built from an earlier test's folders could serve this test's file.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static Intent started() {
        // Takes the next queued activity start from the application, so each call consumes one
        // start.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the cached share copy, taps share and checks the chooser sends it via the FileProvider. */
    private static void assertSharesCache(Activity a, View share) throws Exception {
        File cached = new File(a.getCacheDir(), "images/share.jpg");
        // The copy is written in the background, so the click waits for a non-empty file first.
        waitUntil(() -> cached.length() > 0);
        share.performClick();
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The Uri's authority is the package name plus ".provider", and its path ends with the
        // cached file's name.
        assertEquals(a.getPackageName() + ".provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("share.jpg"));
    }

    @Test
    public void shareScreenShowsSavedPictureSharesItAndNavigates() throws Exception {
        Bitmap saved = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        nwfCResources.lastcreateimage = saved;
        nwfSImage screen = open(nwfSImage.class, new Intent());
        ImageView shown = screen.findViewById(R.id.shareimage);
        // Identity, not equality: the screen must show the very bitmap object it was given.
        assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap() == saved);
        assertSharesCache(screen, screen.findViewById(R.id.share_image));

        screen.findViewById(R.id.home).performClick();
        Intent home = started();
        assertEquals(nwfSOption.class.getName(), home.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP brings back an existing start screen instead of stacking a new
        // one.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        screen.findViewById(R.id.folder).performClick();
        assertTrue(next() instanceof nwfFrActivity);
        // Back must start nwfFrames and finish this screen.
        screen.onBackPressed();
        assertEquals(nwfFrames.class.getName(), started().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    private static void png(String folder, int number) throws Exception {
        // Width equals the number, e.g. png(folder, 10) writes a 10x5 NWFPF_10.png, so the zoom
        // dialog's bitmap width tells which file it shows.
        ImageIO.write(new BufferedImage(number, 5, BufferedImage.TYPE_INT_RGB), "png",
                new File(folder, "NWFPF_" + number + ".png"));
    }

    /** Taps the first grid cell with a real touch and returns the zoom dialog it opens. */
    private static Dialog tapFirst(RecyclerView grid) {
        // Advancing the clock one second lets the grid lay out and load its cells before cell 0 is
        // looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View cell = grid.getLayoutManager().findViewByPosition(0);
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        // Event times use the uptime clock, with UP 50 ms after DOWN at the same point, so the
        // touch reads as a tap.
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom.isShowing());
        return zoom;
    }

    private static int shownWidth(Dialog zoom) {
        return ((BitmapDrawable) ((ImageView) zoom.findViewById(R.id.imageView1)).getDrawable()).getBitmap().getWidth();
    }

    private static void delete(Dialog zoom) {
        zoom.findViewById(R.id.imageViewDelete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Deleting needs the confirmation dialog's positive button; the zoom dialog must be closed
        // afterwards.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(zoom.isShowing());
    }

    @Test
    public void savedImagesNewestFirstInTwoColumnsZoomShareAndDeleteToEmpty() throws Exception {
        String folder = new Util(RuntimeEnvironment.getApplication()).getAppFolder();
        // NWFPF_10 is written after NWFPF_9, so it is the newest and must be the first cell.
        png(folder, 9);
        png(folder, 10);
        nwfFrActivity screen = open(nwfFrActivity.class, new Intent());
        RecyclerView grid = screen.findViewById(R.id.rv_saved_images);
        View empty = screen.findViewById(R.id.ll_nofav);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertTrue(((LinearLayout) screen.findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);

        Dialog zoom = tapFirst(grid);
        assertEquals(10, shownWidth(zoom));
        assertSharesCache(screen, zoom.findViewById(R.id.imageViewShare));
        // Each delete removes both the file and the grid row; after the last one the grid hides
        // and the empty layout shows.
        delete(zoom);
        assertFalse(new File(folder, "NWFPF_10.png").exists());
        assertEquals(1, grid.getAdapter().getItemCount());

        zoom = tapFirst(grid);
        assertEquals(9, shownWidth(zoom));
        delete(zoom);
        assertFalse(new File(folder, "NWFPF_9.png").exists());
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    /** Share tapped as soon as the preview opens sends that image, even before background work runs. */
    @Test
    public void shareRightAfterPreviewSendsThatImage() throws Exception {
        png(new Util(RuntimeEnvironment.getApplication()).getAppFolder(), 7);
        nwfFrActivity screen = open(nwfFrActivity.class, new Intent());
        // An empty share.jpg exists before the tap, as if no copy had been written yet.
        File cached = new File(screen.getCacheDir(), "images/share.jpg");
        cached.getParentFile().mkdirs();
        cached.createNewFile();
        // Tasks given to the RxJava io scheduler are dropped, so no background work runs; the
        // share must still start a chooser and fill the file by itself. RxJavaPlugins.reset in
        // finally restores the schedulers for later tests.
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.from(task -> { }));
        try {
            tapFirst(screen.findViewById(R.id.rv_saved_images)).findViewById(R.id.imageViewShare).performClick();
            assertEquals(Intent.ACTION_CHOOSER, started().getAction());
            assertTrue(cached.length() > 0);
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void noSavedImagesShowsEmptyLayout() throws Exception {
        // No NWFPF_ file is written in this test.
        nwfFrActivity screen = open(nwfFrActivity.class, new Intent());
        assertEquals(View.GONE, screen.findViewById(R.id.rv_saved_images).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_nofav).getVisibility());
    }

    @Test
    public void deniedPermissionsLeaveGridEmptyAndGrantOpensAppSettings() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        nwfFrActivity screen = open(nwfFrActivity.class, new Intent());
        // The first started activity is the permission request; its last request is answered with
        // a denial for each permission.
        Activity system = next();
        ShadowActivity.PermissionsRequest asked = shadowOf(system).getLastRequestedPermission();
        system.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1, -1});
        shadowOf(Looper.getMainLooper()).idle();
        // After a denial the empty layout stays hidden, unlike the case with no images.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_nofav).getVisibility());
        // Cleared so the settings intent is the next start read.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + screen.getPackageName(), settings.getDataString());
    }
}
