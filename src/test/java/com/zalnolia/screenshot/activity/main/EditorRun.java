package com.zalnolia.screenshot.activity.main;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.display.util.AppStrings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Runs an editor as a user does: a PNG made here, the hub opened on it, the hub's editor button. */
final class EditorRun {

    private EditorRun() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(app().getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static File png(Bitmap bitmap) throws Exception {
        File file = new File(app().getFilesDir(), "in.png");
        try (FileOutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return file;
    }

    /** Opens the hub (PictureProcessingActivity) on the file, presses its button, builds the editor. */
    static <T extends Activity> T open(File picture, int hubButton, Class<T> editor) {
        Intent start = new Intent(app(), PictureProcessingActivity.class)
                .putExtra("ori_picture_path", picture.getPath());
        Activity hub = Robolectric.buildActivity(PictureProcessingActivity.class, start).setup().get();
        idle();
        hub.findViewById(hubButton).performClick();
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(editor.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(editor, next).setup().get();
        idle();
        return activity;
    }

    /** The picture named by the hub's start intent the editor sent last. */
    static String hubPath() {
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(PictureProcessingActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("ori_picture_path");
    }

    static Bitmap load(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** Runs the save with the editors' work folder under a plain file, where nothing can be written. */
    static void saveFails(Runnable save) throws Exception {
        String dir = AppStrings.ScreenshotPaths.tempDir;
        File file = new File(app().getFilesDir(), "not-a-folder");
        file.createNewFile();
        AppStrings.ScreenshotPaths.tempDir = file.getPath() + "/temp/";
        try {
            save.run();
        } finally {
            AppStrings.ScreenshotPaths.tempDir = dir;
        }
    }

    /** One frame of the view, as the screen would draw it. */
    static Bitmap frame(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** A finger down at the first point, through the next in 8 steps, up there; a frame after each. */
    static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int s = 1; s <= 8; s++) {
            frame(v);
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + s, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * s / 8, y0 + (y1 - y0) * s / 8, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 9, MotionEvent.ACTION_UP, x1, y1, 0));
        frame(v);
    }

    /** Taps the seek bar at the fraction f of its track. */
    static void seek(Activity a, int id, float f) {
        idle();
        SeekBar sb = a.findViewById(id);
        float x = sb.getPaddingLeft() + f * (sb.getWidth() - sb.getPaddingLeft() - sb.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        sb.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, sb.getHeight() / 2f, 0));
        sb.dispatchTouchEvent(MotionEvent.obtain(t, t + 1, MotionEvent.ACTION_UP, x, sb.getHeight() / 2f, 0));
    }

    static void click(Activity a, int... ids) {
        for (int id : ids) {
            a.findViewById(id).performClick();
        }
    }
}
