/*
 * Tests the editing hub and supplies shared helpers for the editor tests in this package.
 * picture() resets the screens, the history file and the compiled flag, then writes a quartered
 * PNG; the app's start call queues an intent that open() consumes to build the next screen, while
 * nextPath() only peeks at it. quarters() and shown() read the hub's bitmap, touch() builds
 * multi-pointer events, and rotated() runs one rotate edit so history can be built. Tests cover
 * zooming and panning, undo, redo, save and back, undo to a deleted file, and pictures shared by
 * another app via the Sharer provider.
 */
package com.zalnolia.screenshot.activity.main;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.zalnolia.screenshot.domain.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import app.activity.ActivityStack;
import app.display.util.AppStrings;
import res.IdRes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The editing hub; its helpers make the pictures and follow the screens for the editor tests too. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureProcessingActivityTest {
    /**
     * Quarter colours in order top left, top right, bottom left, bottom right.
     */
    static final int RED = Color.RED, GRN = Color.GREEN, BLU = Color.BLUE, YEL = Color.YELLOW;

    /** A w x h PNG in the screenshot folder, quarters red green / blue yellow; clears what earlier tests left. */
    static String picture(int w, int h) throws Exception {
        // Clears screens, history and the compiled flag left by earlier tests, so picture() must
        // come before start.
        ActivityStack.getInstance().finishAll();
        new File(AppStrings.ScreenshotPaths.tempDir, "path.txt").delete();
        SettingsStore.getInstance(RuntimeEnvironment.getApplication()).setCompiled(false);
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            // Column i % w and row i / w pick the quarter; for w 200, h 300, i 250 is column 50,
            // row 1, so red.
            px[i] = new int[]{RED, GRN, BLU, YEL}[(i % w < w / 2 ? 0 : 1) + (i / w < h / 2 ? 0 : 2)];
        }
        // Named by size in the screenshot folder, so equal sizes overwrite one file.
        File png = new File(Environment.getExternalStorageDirectory(), "DCIM/Screenshots/s" + w + "x" + h + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(png)) {
            Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return png.getPath();
    }

    /** Builds the screen the app started last (it must be of that class). */
    static <T extends Activity> T open(Class<T> cls) {
        // Consumes the queued intent, so each started screen is opened once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Idling a second lets delayed work after setup run before the test reads the screen.
        shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /** The picture path the app passed to the screen it started last, without consuming it. */
    static String nextPath() {
        // Peeks, leaving the intent for a later open().
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getStringExtra("ori_picture_path");
    }

    /** The colours at the centres of the four quarters (TL, TR, BL, BR). */
    static int[] quarters(Bitmap b) {
        int w = b.getWidth(), h = b.getHeight();
        // Centres of the quarters at w/4 and 3w/4, h/4 and 3h/4, away from the borders.
        return new int[]{b.getPixel(w / 4, h / 4), b.getPixel(3 * w / 4, h / 4), b.getPixel(w / 4, 3 * h / 4), b.getPixel(3 * w / 4, 3 * h / 4)};
    }

    /** The bitmap the hub shows. */
    static Bitmap shown(Activity hub) {
        // Throws ClassCastException if the image's drawable is not a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) hub.findViewById(IdRes.process_image)).getDrawable()).getBitmap();
    }

    /** A touch event with one pointer for each (x, y). */
    static MotionEvent touch(int action, float... xy) {
        // xy holds x, y pairs, so there is one pointer per pair, with ids 0, 1 and so on.
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < pp.length; i++) {
            (pp[i] = new MotionEvent.PointerProperties()).id = i;
            (pc[i] = new MotionEvent.PointerCoords()).x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
        }
        // Zero times and flags and precision 1; only action, pointers and coordinates matter to
        // the hub.
        return MotionEvent.obtain(0, 0, action, pp.length, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** One edit through the rotate screen (+90°): the hub it returns to. */
    static PictureProcessingActivity rotated(Activity hub) {
        // The hub opens the rotate screen, and enter there reopens the hub on the edited file.
        hub.findViewById(IdRes.process_rotate).performClick();
        Activity rota = open(PictureRotaActivity.class);
        rota.findViewById(res.R.id.ll_rotate_right).performClick();
        rota.findViewById(res.R.id.iv_rota_enter).performClick();
        return open(PictureProcessingActivity.class);
    }

    @Test
    public void opensZoomsAndPans() throws Exception {
        PictureProcessingActivity.start(false, picture(200, 300));
        PictureProcessingActivity hub = open(PictureProcessingActivity.class);
        assertArrayEquals(new int[]{RED, GRN, BLU, YEL}, quarters(shown(hub)));
        ImageView view = hub.findViewById(IdRes.process_image);
        float[] before = new float[9], after = new float[9];
        view.getImageMatrix().getValues(before);
        // two fingers 100 px apart spread to 200 px: twice the size about their midpoint
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 200));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 100, 200, 200, 200));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 200, 250, 200));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 50, 200, 250, 200));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, 200));
        view.getImageMatrix().getValues(after);
        assertEquals(2 * before[Matrix.MSCALE_X], after[Matrix.MSCALE_X], 1e-3);
        // Scaling by 2 about x 150 maps trans t to 150 - 2(150 - t); t = 0 gives -150.
        assertEquals(150 - 2 * (150 - before[Matrix.MTRANS_X]), after[Matrix.MTRANS_X], 1e-3);
        // a drag moves it by the finger's way; past the edge it snaps back to the edge
        float x = after[Matrix.MTRANS_X], y = after[Matrix.MTRANS_Y];
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 150, 200));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 180, 250));
        view.getImageMatrix().getValues(after);
        assertEquals(x + 30, after[Matrix.MTRANS_X], 1e-3);
        assertEquals(y + 50, after[Matrix.MTRANS_Y], 1e-3);
        // Far right moves the left edge past 0, so it snaps back to 0.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 900, 250));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 900, 250));
        view.getImageMatrix().getValues(after);
        assertEquals(0, after[Matrix.MTRANS_X], 1e-3);
    }

    @Test
    public void undoRedoSaveAndBack() throws Exception {
        String a = picture(200, 300);
        PictureProcessingActivity.start(false, a);
        PictureProcessingActivity hub = rotated(rotated(open(PictureProcessingActivity.class)));
        // Path of the newest edit, the twice-rotated picture.
        String c = hub.getIntent().getStringExtra("ori_picture_path");
        // a (R G / B Y) -> b (+90°: B R / Y G) -> c (+180°: Y B / G R); undo and redo step between them
        int[][] seen = new int[5][];
        // Three undos go c to b to a and stay at a, as nothing is earlier; two redos return to c.
        int[] steps = {IdRes.process_undo, IdRes.process_undo, IdRes.process_undo, IdRes.process_redo, IdRes.process_redo};
        for (int i = 0; i < 5; i++) {
            hub.findViewById(steps[i]).performClick();
            seen[i] = quarters(shown(hub));
        }
        assertEquals(Arrays.deepToString(new int[][]{{BLU, RED, YEL, GRN}, {RED, GRN, BLU, YEL}, {RED, GRN, BLU, YEL}, {BLU, RED, YEL, GRN}, {YEL, BLU, GRN, RED}}),
                Arrays.deepToString(seen));
        // save with an edit: the save & share screen on the newest file; again without one: a toast
        hub.findViewById(IdRes.process_save).performClick();
        // Save with an edit starts the save screen on the newest file.
        assertEquals(c, nextPath());
        open(PictureSaveShareActivity.class);
        // After that save the same press finds nothing new and only shows the unchanged message.
        hub.findViewById(IdRes.process_save).performClick();
        assertEquals(AppStrings.DialogStrings.unchangedMessage, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // back with history asks: "保存" goes to save, "不保存" drops the edited files and the history
        hub.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The cancel-id button is the save answer and leads to the save screen.
        ShadowDialog.getLatestDialog().findViewById(IdRes.cancel).performClick();
        assertEquals(c, nextPath());
        open(PictureSaveShareActivity.class);
        hub.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The confirm-id answer finishes the hub, deletes edited files, keeps the original and
        // empties the history file.
        ShadowDialog.getLatestDialog().findViewById(IdRes.confirm).performClick();
        assertTrue(hub.isFinishing());
        assertFalse(new File(c).exists());
        assertTrue(new File(a).exists());
        assertEquals(0, new File(AppStrings.ScreenshotPaths.tempDir, "path.txt").length());
    }

    @Test
    public void undoToAMissingPictureKeepsTheShownOne() throws Exception {
        String a = picture(200, 300);
        PictureProcessingActivity.start(false, a);
        PictureProcessingActivity hub = rotated(rotated(open(PictureProcessingActivity.class)));
        // Deleting a makes the second undo point at a missing file.
        assertTrue(new File(a).delete());
        hub.findViewById(IdRes.process_undo).performClick();
        hub.findViewById(IdRes.process_undo).performClick();
        // The shown bitmap stays usable and is still b, one undo back.
        assertFalse(shown(hub).isRecycled());
        assertArrayEquals(new int[]{BLU, RED, YEL, GRN}, quarters(shown(hub)));
    }

    /** The app that shares a picture: its media store answers the file path, its file provider only the file. */
    public static class Sharer extends ContentProvider {
        /**
         * Static so the test can set it before the provider is created.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // A query on the media authority returns the file path; any other returns only the
            // name.
            boolean media = "media".equals(uri.getAuthority());
            MatrixCursor cursor = new MatrixCursor(media ? columns : new String[]{"_display_name"});
            cursor.addRow(new Object[]{media ? path : "shared.png"});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every URI opens the same file, read-only.
            return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Test
    public void opensAPictureSharedByAnotherApp() throws Exception {
        Sharer.path = picture(300, 200);
        Application app = RuntimeEnvironment.getApplication();
        // One URI per provider kind: media answers with a path, the other only opens the file.
        for (String uri : new String[]{"content://media/external/images/media/7", "content://other.files/shared.png"}) {
            // Registers the provider under this URI's authority so the resolver reaches it.
            Robolectric.setupContentProvider(Sharer.class, Uri.parse(uri).getAuthority());
            // History is removed so what the share writes can be read fresh.
            new File(AppStrings.ScreenshotPaths.tempDir, "path.txt").delete();
            Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
            // The manifest must route a PNG send to the hub.
            assertEquals(PictureProcessingActivity.class.getName(),
                    app.getPackageManager().resolveActivity(send, 0).activityInfo.name);
            Bitmap shown = shown(Robolectric.buildActivity(PictureProcessingActivity.class, send).setup().get());
            assertArrayEquals(new int[]{RED, GRN, BLU, YEL}, quarters(shown));
            // The picture is 300x200, so a width to height ratio of 1.5 shows no rotation or
            // cropping.
            assertEquals(1.5, shown.getWidth() / (double) shown.getHeight(), 0.01);
            String history = new String(Files.readAllBytes(new File(AppStrings.ScreenshotPaths.tempDir, "path.txt").toPath()));
            // History starts with the file path for media, and with the URI itself for the other
            // provider.
            assertTrue(history.startsWith(uri.contains("media") ? Sharer.path : uri));
        }
    }
}
