/*
 * Drives the nwfPMenu editor end to end. Each test copies two frame PNGs into the app's apk folder
 * and lists them, puts a 200x150 solid photo in nwfCResources, and opens the editor on frame 0.
 * The tests click buttons, send built MotionEvents, and then check image matrices, panel
 * visibility, dialogs, added StickerViews and the saved PNG. touch builds events with several
 * pointers, tap also runs the looper, and shown reads the bitmap an ImageView displays.
 */
package com.callavex.natural.waterfallphoto.frame.code;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.callavex.natural.waterfallphoto.frame.R;
import com.callavex.natural.waterfallphoto.frame.code.sticker.StickerView;
import com.callavex.natural.waterfallphoto.frame.code.textcolor.liveColorPickerDialog;
import com.callavex.natural.waterfallphoto.frame.code.textcolor.liveGlobal;
import com.zomato.photofilters.FilterPack;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditorTest extends AppTestBase {

    /**
     * Kept so tests can check that the editor shows this very bitmap instance.
     */
    Bitmap photo;

    /** Opens the editor as nwfFrames does: frames listed, photo in nwfCResources, "id" extra. */
    nwfPMenu openEditor(String... effects) throws Exception {
        String apk = new Util(RuntimeEnvironment.getApplication()).getApkFolder();
        for (String f : new String[]{"frames/frame_1.png", "frames/frame_2.png"}) {
            // Frame paths go into nwfFrames.list, and the "id" extra of 0 selects the first.
            nwfFrames.list.add(copy(f, apk + f).getPath());
        }
        for (String f : effects) {
            copy(f, apk + f);
        }
        photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        // A single flat colour, so any filter that changes colours shows up at any pixel.
        photo.eraseColor(Color.rgb(90, 120, 150));
        nwfCResources.bmA = nwfCResources.bmA_original = photo;
        return open(nwfPMenu.class, new Intent().putExtra("id", 0));
    }

    static File copy(String data, String to) throws Exception {
        File out = new File(to);
        out.getParentFile().mkdirs();
        Files.copy(new File("stubs/backend/data", data).toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return out;
    }

    /** Sends a touch event; xy holds one x,y pair per finger. */
    static void touch(View v, int action, float... xy) {
        // One pointer for each x,y pair; integer division drops an odd trailing value.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            // Pointer ids 0..n-1 match the pointer indices, which nwfTWithRotate reads as getX(0)
            // and getX(1).
            pp[i].id = i;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
        }
        // Event and down times are zero, x and y precision are 1, and meta, button, device, edge,
        // source and flag values are all zero.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
        // Idling lets click handlers posted by the view run before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Bitmap shown(ImageView v) {
        // Throws if the drawable is not a BitmapDrawable.
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    @Test
    public void photoUnderFrameDragsZoomsAndRotates() throws Exception {
        nwfPMenu editor = openEditor();
        ImageView main = editor.findViewById(R.id.mainimg);
        ImageView frame = editor.findViewById(R.id.frameimg);
        waitUntil(() -> frame.getDrawable() != null);
        ViewGroup picture = editor.findViewById(R.id.fl_lastimage);
        // A higher child index draws later, so the frame covers the photo.
        assertTrue(picture.indexOfChild(frame) > picture.indexOfChild(main));
        assertSame(photo, shown(main));
        float[] m = new float[9];

        touch(main, MotionEvent.ACTION_DOWN, 10, 10);
        touch(main, MotionEvent.ACTION_MOVE, 40, 30);
        touch(main, MotionEvent.ACTION_UP, 40, 30);
        main.getImageMatrix().getValues(m);
        // The drag moves the image by (40-10, 30-10) = (30, 20). These absolute values hold only
        // if the matrix before the drag had no translation.
        assertEquals(30, m[Matrix.MTRANS_X], 0.01);
        assertEquals(20, m[Matrix.MTRANS_Y], 0.01);

        touch(main, MotionEvent.ACTION_DOWN, 100, 100);
        // The second finger goes down with pointer index 1 packed into the action. The fingers are
        // 100 px apart on a horizontal line.
        touch(main, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
        // Spacing grows from 100 to 200 px, so the scale is 2. The angle goes from atan2(0, -100)
        // = 180 to atan2(-200, 0) = -90, a turn of -270, which is the same as +90.
        touch(main, MotionEvent.ACTION_MOVE, 100, 100, 100, 300);
        main.getImageMatrix().getValues(m);
        // With scale s and angle t, MSCALE_X = s cos t and MSKEW_Y = s sin t, so hypot gives s and
        // atan2 gives t.
        assertEquals(2, Math.hypot(m[Matrix.MSCALE_X], m[Matrix.MSKEW_Y]), 0.01);
        assertEquals(90, Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])), 0.01);
    }

    @Test
    public void effectsPanelTogglesAndFilterChangesPhoto() throws Exception {
        nwfPMenu editor = openEditor();
        View panel = editor.findViewById(R.id.effectviewmenu), overlays = editor.findViewById(R.id.ll_overlay);
        // The overlay panel is opened first so the check can show that opening effects hides it.
        editor.findViewById(R.id.overlay).performClick();
        editor.findViewById(R.id.effects).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, overlays.getVisibility());
        RecyclerView thumbs = editor.findViewById(R.id.rv_effect);
        // Waits for at least two children because child 1 is the one tapped.
        waitUntil(() -> thumbs.getChildCount() > 1);
        // One thumbnail per filter in the library's pack.
        assertEquals(FilterPack.getFilterPack(editor).size(), thumbs.getAdapter().getItemCount());
        thumbs.getChildAt(1).performClick();
        ImageView main = editor.findViewById(R.id.mainimg);
        Bitmap filtered = shown(main);
        assertNotEquals(nwfPMenu.scaleDown(photo, 2500f, true).getPixel(100, 100), filtered.getPixel(100, 100));
        // A second click on the same button hides the panel.
        editor.findViewById(R.id.effects).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    static void tapFirstOverlay(nwfPMenu editor) throws Exception {
        RecyclerView rows = editor.findViewById(R.id.rv_overlay);
        waitUntil(() -> rows.getChildCount() > 0);
        // Two overlays are expected whether they come from the local effects folder or from the
        // server.
        assertEquals(2, rows.getAdapter().getItemCount());
        View row = rows.getChildAt(0);
        ImageView thumb = row.findViewById(R.id.thumbnail);
        // The tap waits for the thumbnail, so the row's content has arrived.
        waitUntil(() -> thumb.getDrawable() != null);
        // Taps at the row's centre in RecyclerView coordinates, where the item click listener
        // finds the child.
        tap(rows, row.getX() + row.getWidth() / 2f, row.getY() + row.getHeight() / 2f);
        ImageView overlay = editor.findViewById(R.id.iv_overlay);
        waitUntil(() -> overlay.getDrawable() != null);
    }

    @Test
    public void overlayPanelTogglesAndShowsEffectsFolderOverlay() throws Exception {
        // The overlay files are copied into the effects folder before the editor opens.
        nwfPMenu editor = openEditor("effects/effect_1.jpg", "effects/effect_2.jpg");
        View panel = editor.findViewById(R.id.ll_overlay), effects = editor.findViewById(R.id.effectviewmenu);
        editor.findViewById(R.id.effects).performClick();
        editor.findViewById(R.id.overlay).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, effects.getVisibility());
        tapFirstOverlay(editor);
        editor.findViewById(R.id.overlay).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void overlaysFromServerShowOnTap() throws Exception {
        // No effect files are copied, so the overlays must come from the server.
        nwfPMenu editor = openEditor();
        editor.findViewById(R.id.overlay).performClick();
        tapFirstOverlay(editor);
    }

    @Test
    public void overlayServerErrorClosesLoading() throws Exception {
        // The backend is shared by the class, so finally puts back the success code even if the
        // wait fails.
        backend.setResponseCode("0");
        try {
            nwfPMenu editor = openEditor();
            editor.findViewById(R.id.overlay).performClick();
            // The loading dialog is taken right after the click, before the reply arrives.
            Dialog loading = ShadowDialog.getLatestDialog();
            waitUntil(() -> !loading.isShowing());
        } finally {
            backend.setResponseCode("1");
        }
    }

    @Test
    public void frameButtonPicksAnotherFrameAndPhoto() throws Exception {
        nwfPMenu editor = openEditor();
        editor.findViewById(R.id.frame).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(nwfFrames.class.getName(), pick.getComponent().getClassName());
        assertEquals("select", pick.getStringExtra("from"));
        ImageView frame = editor.findViewById(R.id.frameimg);
        waitUntil(() -> frame.getDrawable() != null);
        // A pixel near the edge of frame 1 is recorded to tell the two frames apart.
        int border = shown(frame).getPixel(2, 2);
        // Clearing the drawable lets the next wait notice the frame being reloaded.
        frame.setImageDrawable(null);
        Bitmap other = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        // The new photo is in place before the result is delivered; id 1 selects the second frame.
        nwfCResources.bmA = other;
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("id", 1));
        waitUntil(() -> frame.getDrawable() != null);
        assertNotEquals(border, shown(frame).getPixel(2, 2));
        assertSame(other, shown(editor.findViewById(R.id.mainimg)));
    }

    @Test
    public void textDialogAddsStickersOneInEdit() throws Exception {
        nwfPMenu editor = openEditor();
        // The application object holds the text colour and font position chosen in the dialog.
        liveGlobal global = (liveGlobal) editor.getApplication();
        ViewGroup picture = editor.findViewById(R.id.fl_lastimage);
        int before = picture.getChildCount();
        StickerView[] stickers = new StickerView[2];
        for (int i = 0; i < 2; i++) {
            editor.findViewById(R.id.text).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.et_view)).setText("Falls " + i);
            Spinner fonts = dialog.findViewById(R.id.spinner_text_style);
            assertEquals(10, fonts.getAdapter().getCount());
            for (int f = 0; f < 10; f++) {
                // Asking for each entry's view loads every font in the spinner.
                fonts.getAdapter().getView(f, null, fonts);
            }
            fonts.setSelection(3);
            View color = dialog.findViewById(R.id.ibtn_color_text);
            color.performClick();
            Dialog picker = ShadowDialog.getLatestDialog();
            assertTrue(picker instanceof liveColorPickerDialog);
            ViewGroup grid = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
            ((ViewGroup) grid.getChildAt(1)).getChildAt(2).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The chosen colour is stored in the application and shown on the colour button's
            // background.
            assertEquals(Color.BLUE, global.getColor());
            assertEquals(Color.BLUE, ((ColorDrawable) color.getBackground()).getColor());
            assertEquals(3, global.getPosition());
            dialog.findViewById(R.id.btn_ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            // Each OK adds exactly one StickerView to the picture container.
            assertEquals(before + i + 1, picture.getChildCount());
            stickers[i] = (StickerView) picture.getChildAt(picture.getChildCount() - 1);
        }
        // Aims at the top-left corner, where the delete handle sits. place() leaves at least 20%
        // of the view empty on every side, and exactly 20% along the axis that limits the fit.
        float x = stickers[0].getWidth() * 0.2f, y = stickers[0].getHeight() * 0.2f;
        // The last added sticker is the one in edit, so one tap deletes it.
        tap(stickers[1], x, y);
        assertEquals(before + 1, picture.getChildCount());
        tap(stickers[0], x, y);
        // The first tap on sticker 0 must leave it attached; the second tap must remove it.
        assertNotNull(stickers[0].getParent());
        tap(stickers[0], x, y);
        assertEquals(before, picture.getChildCount());
    }

    @Test
    public void saveWritesPngAndOpensShareScreen() throws Exception {
        nwfPMenu editor = openEditor();
        View picture = editor.findViewById(R.id.fl_lastimage);
        // Save opens a confirmation dialog, and the positive button does the writing.
        editor.findViewById(R.id.save).performClick();
        // The start and end seconds bracket the save, so the timestamp in the file name can be
        // checked.
        long start = System.currentTimeMillis() / 1000;
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        long end = System.currentTimeMillis() / 1000;
        File[] saved = new File(new Util(editor).getAppFolder()).listFiles();
        assertEquals(1, saved.length);
        String name = saved[0].getName();
        assertTrue(name, name.matches("NWFPF_\\d+\\.png"));
        // Removing every non-digit leaves the seconds from the name, since the fixed parts hold no
        // digits.
        long seconds = Long.parseLong(name.replaceAll("\\D", ""));
        assertTrue(seconds >= start && seconds <= end);
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        // The PNG has the same pixel size as the picture container.
        assertEquals(picture.getWidth(), png.getWidth());
        assertEquals(picture.getHeight(), png.getHeight());
        // After saving, the share screen nwfSImage is started.
        assertEquals(nwfSImage.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
