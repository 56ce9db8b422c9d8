/*
 * Checks the settings screen end to end. Every option, toggle and the delay bar is stored, shown
 * again when the screen is reopened, and then steers a real capture run: through ScreenshotService
 * to the MediaProjection consent screen, and on to a reported success. open, next and shoot start
 * screens and services the way the app does. report feeds a finished capture back through
 * ScreenCaptureManager. Media answers gallery picks under the "media" authority. Stored settings
 * carry over from one reopen to the next within a test, which is what the first test relies on.
 */
package com.zalnolia.screenshot.activity.main;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaActionSound;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsabex.assistant.activity.MediaProjectionCreatorActivity;
import com.melsabex.assistant.capture.ScreenCaptureManager;
import com.zalnolia.screenshot.BackgroundWork;
import com.zalnolia.screenshot.R;
import com.zalnolia.screenshot.activity.main.image.SingleImageDisplayActivity;
import com.zalnolia.screenshot.domain.ShotGroup;
import com.zalnolia.screenshot.service.ScreenshotService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaActionSound;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.activity.ActivityStack;
import app.display.util.AppPrefs;
import app.display.util.AppStrings;
import app.screenshot.Screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenSettingActivityTest {
    /**
     * This is the application of the running test; its shadow records started activities, services
     * and broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the settings as Home's settings button does. */
    private ScreenSettingActivity open() {
        // Screens of earlier tests stay in the process-wide stack, which starts from the newest.
        ActivityStack.getInstance().finishAll();
        // start only records an intent. The screen is then built from that intent, and setup runs
        // it through create, start and resume as a real start would.
        ScreenSettingActivity.start(false);
        return Robolectric.buildActivity(ScreenSettingActivity.class, next(ScreenSettingActivity.class)).setup().get();
    }

    /** The next started activity of the given class; those before it are dropped. */
    private Intent next(Class<?> type) {
        Intent i;
        // Started activities are drained until one's component class equals the given type.
        // Intents with no component are skipped, and null is returned when the queue runs out.
        while ((i = shadowOf(app).getNextStartedActivity()) != null
                && (i.getComponent() == null || !i.getComponent().getClassName().equals(type.getName()))) {
        }
        return i;
    }

    private void idle(long ms) {
        // The main looper's clock moves on by ms, running every task that comes due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static int bg(Activity a, int id) {
        // A toggle's state is compared by the resource id its background drawable was created
        // from.
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Asks ScreenshotService for a screenshot as the floating button does and returns the path it
     * hands the capture back-end (MediaProjection's, which first asks for consent).
     */
    private String shoot() {
        // The capturer is a process-wide singleton; the one of an earlier test holds its context.
        ReflectionHelpers.setStaticField(ScreenCaptureManager.class, "instance", null);
        // Leftover starts are drained, so the final next call finds the consent screen this shot
        // opens.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        ScreenshotService.startScreenshot(app, 1);
        Intent start;
        // Other started services are skipped up to the intent for ScreenshotService.
        while (!(start = shadowOf(app).getNextStartedService()).getComponent().getClassName().equals(ScreenshotService.class.getName())) {
        }
        Robolectric.buildService(ScreenshotService.class, start).create().startCommand(0, 1);
        // Nothing may start before the stored delay. With 4500 ms, nothing is started at 4400, and
        // the consent screen has started by 4600.
        idle(AppPrefs.getDelay() - 100);
        assertNull(shadowOf(app).peekNextStartedActivity());
        idle(200);
        // The "pram" extra carries the path the capture is to be written to.
        return next(MediaProjectionCreatorActivity.class).getStringExtra("pram");
    }

    /** Reports a successful capture of path as a back-end does; returns what the app opened. */
    private Intent report(String path) throws Exception {
        Bitmap b = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        // The picture is written to path first, so the report refers to a file that exists.
        try (FileOutputStream out = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Earlier starts and broadcasts are cleared, so the returned intent and scanned see only
        // what this report causes.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        shadowOf(app).clearBroadcastIntents();
        Screenshot shot = ScreenCaptureManager.getInstance(app).init();
        Bundle extras = new Bundle();
        extras.putInt("model", 1);
        shot.setExtras(extras);
        shot.broadcastResult(Screenshot.RESULT_OK, -1, path);
        int toasts = ShadowToast.shownToastCount();
        // The success handling runs on the Rx worker. The wait ends once a toast beyond the count
        // taken above has shown.
        BackgroundWork.await(() -> ShadowToast.shownToastCount() != toasts, 300, 10, BackgroundWork.named("Rx"));
        // The result is null when the handling opened no screen.
        return shadowOf(app).getNextStartedActivity();
    }

    private boolean scanned(String path) {
        for (Intent b : shadowOf(app).getBroadcastIntents()) {
            // Only a scanner broadcast whose data path equals path counts.
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(b.getAction()) && path.equals(b.getData().getPath())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eachSettingShowsAgainOnReopenAndReachesTheCapture() throws Exception {
        ScreenSettingActivity a = open();
        assertEquals("PNG", text(a, R.id.option_format_info));
        a.findViewById(R.id.btn_format_option2).performClick();
        a.findViewById(R.id.btn_after_do_option2).performClick();
        a.findViewById(R.id.btn_setting_shake).performClick();
        a.findViewById(R.id.btn_setting_sound).performClick();
        a.findViewById(R.id.btn_setting_permission).performClick();
        SeekBar delay = a.findViewById(R.id.seekBar_delay);
        delay.setProgress(45);
        // setProgress alone does not call onStopTrackingTouch, so the listener is called by hand.
        // It moves the bar from 45 to 60.
        shadowOf(delay).getOnSeekBarChangeListener().onStopTrackingTouch(delay);
        assertEquals(60, delay.getProgress());
        // a is finished so that b is built again from the stored settings alone.
        a.finish();

        ScreenSettingActivity b = open();
        assertEquals("JPG", text(b, R.id.option_format_info));
        // The chosen option button is no longer clickable.
        assertFalse(b.findViewById(R.id.btn_format_option2).isClickable());
        assertEquals(R.drawable.ic_button_right_selected, bg(b, R.id.btn_format_option2));
        assertEquals(AppStrings.LabelStrings.saveToAlbum, text(b, R.id.option_after_do_info));
        assertEquals(R.drawable.ic_button_right_selected, bg(b, R.id.btn_after_do_option2));
        assertEquals(R.drawable.btn_close, bg(b, R.id.btn_setting_shake));
        assertEquals(R.drawable.btn_close, bg(b, R.id.btn_setting_sound));
        assertEquals(R.drawable.btn_close, bg(b, R.id.btn_setting_permission));
        assertEquals(60, ((SeekBar) b.findViewById(R.id.seekBar_delay)).getProgress());

        // JPG, 4.5 s, no vibration, no sound; the shot is only listed, not entered in the album.
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        String path = shoot();
        assertTrue(path, path.startsWith(AppPrefs.getScreenshotSavePath() + "/Screenshot_") && path.endsWith(".jpg"));
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(0, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));
        // After saving the JPG, the report opens no screen and asks for no scan.
        assertNull(report(path));
        assertFalse(scanned(path));

        // And back: PNG, 2.5 s, vibration, sound, the viewer opens and the album gets the shot.
        b.findViewById(R.id.btn_format_option1).performClick();
        b.findViewById(R.id.btn_after_do_option1).performClick();
        b.findViewById(R.id.btn_setting_shake).performClick();
        b.findViewById(R.id.btn_setting_sound).performClick();
        b.findViewById(R.id.btn_setting_permission).performClick();
        SeekBar delay2 = b.findViewById(R.id.seekBar_delay);
        delay2.setProgress(5);
        shadowOf(delay2).getOnSeekBarChangeListener().onStopTrackingTouch(delay2);
        // Dropping the bar at 5 stores a 2500 ms delay.
        assertEquals(2500, AppPrefs.getDelay());
        path = shoot();
        assertTrue(path, path.endsWith(".png"));
        assertTrue(shadowOf(vibrator).isVibrating());
        // The sound play count is 1 here because the first run played none.
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));
        assertEquals(SingleImageDisplayActivity.class.getName(), report(path).getComponent().getClassName());
        assertTrue(scanned(path));
    }

    /** A stand-in for the media provider: picture 7 lies in Pictures/Mine, picture 8 has no file. */
    public static class Media extends ContentProvider {
        /**
         * picked is the file path returned for picture 7; it is set before the provider is
         * registered.
         */
        static String picked;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has only the "_data" column. Picture 7 gets a row; any other id, such as
            // 8, gets an empty cursor.
            MatrixCursor c = new MatrixCursor(new String[]{"_data"});
            if ("7".equals(uri.getLastPathSegment())) {
                c.addRow(new Object[]{picked});
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void pickedPictureFolderBecomesTheSaveFolder() throws Exception {
        // Pictures/Mine is made beside the app's external files folder, with a.png in it as the
        // picture to pick.
        File dir = new File(app.getExternalFilesDir(null).getParentFile(), "Pictures/Mine");
        dir.mkdirs();
        Media.picked = new File(dir, "a.png").getPath();
        try (FileOutputStream out = new FileOutputStream(Media.picked)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Robolectric.setupContentProvider(Media.class, "media");

        // A pick the media store has no file for leaves the folder as it was.
        ScreenSettingActivity a = open();
        String before = AppPrefs.getScreenshotSavePath();
        a.findViewById(R.id.btn_setting_photoset).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Picture 8 has no row, so the screen toasts the folder error and keeps the default label
        // and the old path.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        assertEquals(AppStrings.DialogStrings.folderErrorMessage, ShadowToast.getTextOfLatestToast());
        assertEquals(AppStrings.ScreenshotPaths.defaultFolderName, text(a, R.id.option_photo_path_info));
        assertEquals(before, AppPrefs.getScreenshotSavePath());

        a.findViewById(R.id.btn_setting_photoset).performClick();
        pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // Picture 7 resolves to a.png; its folder becomes the save path, and its last name becomes
        // the label.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals("Mine", text(a, R.id.option_photo_path_info));
        assertEquals(dir.getPath(), AppPrefs.getScreenshotSavePath());
        a.finish();
        // The reopened screen reads "Mine" back from the stored setting.
        assertEquals("Mine", text(open(), R.id.option_photo_path_info));

        // The next screenshot goes there, and the gallery lists the folder.
        String shot = shoot();
        // shoot returns the path the capture would be written to, so its parent must be the picked
        // folder.
        assertEquals(dir.getPath(), new File(shot).getParent());
        AppPrefs.setUserAgreePrivacy(true);
        // Home is built with index 1; its picture list is read below.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra("index", 1)).setup().get();
        ListView list = home.findViewById(R.id.picture_list);
        // The list loads on the AsyncTask worker, and the wait ends once it holds at least two
        // groups. The second group's first item must be a.png.
        BackgroundWork.await(() -> list.getAdapter().getCount() >= 2, 300, 10, BackgroundWork.named("AsyncTask"));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(Media.picked, ((ShotGroup) list.getAdapter().getItem(1)).items.get(0).path);
    }

    @Test
    public void saveToAlbumWithoutStorageAsksAndStaysOffOnRefusal() {
        // The screen asks for storage only below Android 10, where it is a runtime permission.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to 28 so the runtime storage request happens, and the finally block puts
        // the real value back.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            ScreenSettingActivity a = open();
            assertEquals(R.drawable.btn_close, bg(a, R.id.btn_setting_permission));
            a.findViewById(R.id.btn_setting_permission).performClick();
            idle(100);
            // The permission request is a started activity for a result, asking for
            // WRITE_EXTERNAL_STORAGE first.
            Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
            assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
            // The reply reports WRITE_EXTERNAL_STORAGE as denied, since -1 is
            // PackageManager.PERMISSION_DENIED.
            shadowOf(a).receiveResult(ask, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE})
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{-1}));
            idle(100);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle(300);
            // The permission toggle stays off, with the same background it started with.
            assertEquals(R.drawable.btn_close, bg(a, R.id.btn_setting_permission));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
