package com.zalnolia.screenshot;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.zalnolia.screenshot.activity.main.HomeActivity;
import com.zalnolia.screenshot.domain.ScreenshotStorage;
import com.zalnolia.screenshot.domain.SettingsStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.display.util.AppPrefs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Gallery test pictures made in code, a media store by file path, and waiting for the workers. */
public final class TestPictures {

    private TestPictures() { }

    /** A fresh save folder on mounted storage, privacy agreed, the stores bound to this Application. */
    public static File saveFolder(String name) {
        freeStores();
        AppPrefs.setUserAgreePrivacy(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        AppPrefs.setScreenshotSavePath(dir.getPath());
        return dir;
    }

    /** Lets the store singletons bind to the next Application, so no state crosses tests. */
    public static void freeStores() {
        ScreenshotStorage.instance = null;
        SettingsStore.instance = null;
    }

    /** HomeActivity on its gallery page (startHome's index 1), its list loaded. */
    public static HomeActivity gallery() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("index", 1)).setup().get();
        ListView list = home.findViewById(R.id.picture_list);
        waitUntil(() -> list.getAdapter().getCount() == list.getChildCount());
        return home;
    }

    /** A one-colour 60x120 PNG modified at that time. */
    public static File png(File dir, String name, int color, long time) throws Exception {
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(60, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file.setLastModified(time);
        return file;
    }

    /** The media store's image rows by path, as far as the gallery and viewer use them. */
    public static class MediaRows extends ContentProvider {
        final List<String> paths = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        @Override public String getType(Uri uri) { return null; }

        @Override
        public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            paths.forEach(p -> c.addRow(new Object[]{p}));
            return c;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + " _data=?", uri + " " + where);
            return paths.remove(args[0]) ? 1 : 0;
        }
    }

    /** MediaRows as the media store (Robolectric's deletes single items only), with rows for these files. */
    public static void mediaRows(File... files) {
        List<String> paths = Robolectric.setupContentProvider(MediaRows.class, "media").paths;
        for (File file : files) {
            paths.add(file.getPath());
        }
    }

    /** The files the media store has rows for. */
    public static List<String> mediaFiles() {
        List<String> files = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            while (c.moveToNext()) {
                files.add(c.getString(0));
            }
        }
        return files;
    }

    public static int fileColor(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The colour a view draws in its middle. */
    public static int viewColor(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /** Runs the main looper until the condition holds, the AsyncTask queue and image loaders working in between. */
    public static boolean waitUntil(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            FutureTask<Void> mark = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(mark);
            mark.get(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getName().startsWith("uil-pool") || t.getName().startsWith("pool-")) {
                    t.join(5);
                }
            }
        }
        return false;
    }
}
