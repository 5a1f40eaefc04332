/*
 * Robolectric tests of the nwfSOption start screen's photo entry points. The gallery card leads
 * through a Camera/Gallery list dialog and the CanHub cropper to nwfFrames with the cropped file.
 * Denied permissions lead through two prompts to the app's settings page, and the folder card
 * opens nwfFrActivity. Each test starts the screen with no active network. The idle helper drains
 * the main looper after each click, so dialogs and started activities exist before the next check.
 */
package com.callavex.natural.waterfallphoto.frame.code;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.callavex.natural.waterfallphoto.frame.R;
import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageActivity;
import com.canhub.cropper.CropImageView;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import host.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhotoPickTest extends AppTestBase {

    /**
     * Order matters: deny answers with one -1 per entry in this same order.
     */
    static final String[] PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /** The start screen offline, so no frame-pack permission request comes between the taps. */
    static nwfSOption start() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setDefaultNetworkActive(false);
        return open(nwfSOption.class, new Intent());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gallery card, then Gallery in the Camera/Gallery dialog: the cropper's intent. */
    static Intent pickFromGallery(nwfSOption start) {
        start.findViewById(R.id.cardViewGallery).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the dialog's list is Gallery; the intent returned is the one the start screen
        // fired at the cropper.
        shadowOf(dialog.getListView()).performItemClick(1);
        idle();
        return shadowOf(start).getNextStartedActivity();
    }

    /** The cropper's result for a crop that has no file. */
    static Intent cropped(Uri uri) {
        // uri is the cropped content Uri; every other field is null, empty or zero, so a null uri
        // gives a result with no image.
        return new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
                new CropImage.ActivityResult(null, uri, null, new float[0], null, 0, null, 1));
    }

    static String title(Dialog dialog) {
        // Reads the title through appcompat's alertTitle view, since AlertDialog offers no getter
        // for it.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void galleryPickGoesThroughTheCropperToTheFramePicker() throws Exception {
        nwfSOption start = start();
        Intent crop = pickFromGallery(start);
        // A crop result without an image must show the image_invalid toast and start nothing.
        shadowOf(start).receiveResult(crop, Activity.RESULT_OK, cropped(null));
        idle();
        assertEquals(start.getString(R.string.image_invalid), toast());
        assertEquals(null, next());

        crop = pickFromGallery(start);
        // This time the real cropper runs; it first asks for any image through ACTION_GET_CONTENT.
        CropImageActivity cropper = (CropImageActivity) StartApp.launch(crop);
        Intent gallery = shadowOf(cropper).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        File jpg = new File(start.getCacheDir(), "picked.jpg");
        // A 320x240 JPEG in the cache folder is handed back as the picked image.
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        shadowOf(cropper).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
        CropImageView view = cropper.findViewById(com.canhub.cropper.R.id.cropImageView);
        // The crop menu is clicked only after the view has loaded the image, signalled by a
        // non-null whole-image rect.
        waitUntil(() -> view.getWholeImageRect() != null);
        shadowOf(cropper).clickMenuItem(com.canhub.cropper.R.id.crop_image_menu_crop);
        waitUntil(cropper::isFinishing);

        // The cropper's own result code and data are passed back to the start screen, as the
        // system would after it finishes.
        shadowOf(start).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle();
        Activity frames = next();
        assertTrue(frames instanceof nwfFrames);
        String path = frames.getIntent().getStringExtra("cameraimage");
        assertEquals(path, nwfCResources.selectedImageUri);
        // inJustDecodeBounds reads only the size; the untouched crop window must keep all 320x240
        // pixels.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, size);
        assertEquals(320, size.outWidth);
        assertEquals(240, size.outHeight);
    }

    @Test
    public void deniedPermissionsAskAgainThenOfferAppSettings() throws Exception {
        nwfSOption start = start();
        // Permissions are denied before the card is tapped, so the tap starts Dexter's request
        // activity.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMS);
        start.findViewById(R.id.cardViewGallery).performClick();
        idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The count before the first denial lets each step check that exactly one new dialog
        // appeared.
        int before = shown.size();
        deny(next(), true);
        assertEquals(before + 1, shown.size());
        AlertDialog grant = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(start.getString(R.string.need_storage_permission), title(grant));
        // The first dialog's positive button asks again, starting a second Dexter request.
        grant.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // After a don't-ask-again denial the next dialog's positive button must open the
        // app-details settings page for this package.
        deny(next(), false);
        assertEquals(before + 2, shown.size());
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(start.getString(R.string.need_storage_permission), title(settings));
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + start.getPackageName(), intent.getDataString());
    }

    /** The system's permission prompt answered "deny"; askAgain false means "don't ask again". */
    static void deny(Activity dexter, boolean askAgain) {
        // -1 is PackageManager.PERMISSION_DENIED; the rationale flag is set before the result so
        // the library can tell a plain denial from a permanent one.
        assertTrue(dexter instanceof DexterActivity);
        for (String p : PERMS) {
            shadowOf(dexter.getPackageManager()).setShouldShowRequestPermissionRationale(p, askAgain);
        }
        ((DexterActivity) dexter).onRequestPermissionsResult(42, PERMS, new int[]{-1, -1, -1});
        idle();
    }

    @Test
    public void folderCardOpensSavedImages() throws Exception {
        nwfSOption start = start();
        start.findViewById(R.id.cardViewFolder).performClick();
        idle();
        assertTrue(next() instanceof nwfFrActivity);
    }
}
