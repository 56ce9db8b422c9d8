/*
 * Runs screenshots end to end under Robolectric with native graphics. showHome resets the capture
 * and storage singletons, points the save folder at DCIM/Screenshots and shows HomeActivity. shoot
 * starts ScreenshotService with a model number, consent answers the projection prompt, and opened
 * and await pump the main looper while the capture threads work. next keeps a shared list of
 * starts it has drained but not matched, so one screen can be looked for without losing another;
 * ScreenServiceTest reuses these static helpers. The tests check the saved file's size, format and
 * pixels, along with toasts, vibration, gallery refresh and the failure paths.
 */
package com.zalnolia.screenshot.service;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.widget.ListView;

import com.melsabex.assistant.activity.MediaProjectionCreatorActivity;
import com.melsabex.assistant.capture.ScreenCaptureManager;
import com.melsabex.assistant.scrollscreenshot.core.SSAccessibilityService;
import com.zalnolia.screenshot.BackgroundWork;
import com.zalnolia.screenshot.R;
import com.zalnolia.screenshot.ScreenCapture;
import com.zalnolia.screenshot.activity.main.HomeActivity;
import com.zalnolia.screenshot.activity.main.image.SingleImageDisplayActivity;
import com.zalnolia.screenshot.domain.ScreenshotStorage;
import com.zalnolia.screenshot.view.dialog.SetAccessibilityDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.device.TempDataHolder;
import app.display.util.AppPrefs;
import app.display.util.AppStrings;
import app.display.util.MmkvStore;
import device.ScreenMirror;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Screenshots as the user takes them: from ScreenshotService.startScreenshot, with the home screen
 * showing, through the capture back-end and PicturePathReceiver to the file and the screen opened.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotServiceTest {

    /**
     * Static so that helpers statically imported by ScreenServiceTest reach the current test's
     * Application; showHome sets it again for each test.
     */
    public static Application app;
    static Activity home;
    /** Started activities and services that next has taken off the application's queues but not returned. */
    static final List<Intent> passed = new ArrayList<>();

    /** A fresh process: no projection granted yet, storage bound to this test's application. */
    @Before
    public void showHome() {
        app = RuntimeEnvironment.getApplication();
        // passed is static, so starts left over from the previous test would otherwise be matched
        // here.
        passed.clear();
        // The old capturer is released before the instance is dropped, so each test begins with no
        // projection granted and consent is asked again.
        if (ScreenCaptureManager.getScreenCapturer() != null) {
            ScreenCaptureManager.getScreenCapturer().release();
        }
        ReflectionHelpers.setStaticField(ScreenCaptureManager.class, "instance", null);
        ScreenshotStorage.instance = null;
        AppPrefs.setUserAgreePrivacy(true);
        AppPrefs.setScreenshotSavePath(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Screenshots").getPath());
        // Starting the home screen before any shot gives the gallery list a screen to refresh;
        // 8000 ms of looper time lets its start-up work finish.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle(8000);
    }

    /** The viewers started here are never created, so the list handed to them is dropped. */
    @After
    public void dropViewerList() {
        TempDataHolder.getInstance().get("pictureList", null, true);
    }

    /** Starts ScreenshotService as startScreenshot asks and waits out its delay. */
    public static void shoot(int model) {
        // startScreenshot only queues an intent, so the test builds the service from that intent
        // and runs it, then idles past the configured delay with 100 ms to spare.
        ScreenshotService.startScreenshot(app, model);
        Robolectric.buildService(ScreenshotService.class, next(ScreenshotService.class, true))
                .create().startCommand(0, 1);
        idle(AppPrefs.getDelay() + 100);
    }

    /** Answers the system consent screen that MediaProjectionCreatorActivity opened. */
    public static void consent(boolean agree) {
        // A null start means no consent was asked, and the assertion fails with "consent asked".
        Intent start = next(MediaProjectionCreatorActivity.class, false);
        assertNotNull("consent asked", start);
        Activity creator = Robolectric.buildActivity(MediaProjectionCreatorActivity.class, start).setup().get();
        // The creator activity asks for the system consent result; receiveResult feeds the answer
        // back, with grant data on agreement and RESULT_CANCELED with null data on refusal.
        ShadowActivity.IntentForResult ask = shadowOf(creator).getNextStartedActivityForResult();
        shadowOf(creator).receiveResult(ask.intent, agree ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                agree ? ScreenMirror.grant() : null);
    }

    /** The file of the shot the capture reports, once the screen of the given class has opened. */
    public static Intent opened(Class<?> screen) {
        Intent[] found = new Intent[1];
        // The assignment inside the condition keeps the matched intent for the caller.
        await(() -> (found[0] = next(screen, false)) != null);
        assertNotNull(screen.getSimpleName() + " opened", found[0]);
        return found[0];
    }

    /** Runs the main looper while the capture, IO and loader threads work, until done or ~10 s of app time. */
    public static void await(BooleanSupplier done) {
        BackgroundWork.await(done, 100, 100, BackgroundWork.named("screen-capturer", "Rx", "AsyncTask"));
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The first start of class c not yet taken, or null. Starts of other classes that it looks past
     * stay for a later call, so asking whether one screen opened never hides another.
     */
    public static Intent next(Class<?> c, boolean service) {
        // Drains the chosen queue completely into passed first; the loop stops at the first null.
        for (Intent i; (i = service ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStartedActivity()) != null; ) {
            passed.add(i);
        }
        for (Intent i : passed) {
            // Intents without a component, such as settings actions, are skipped and stay in
            // passed.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
                // Removing during the for-each is followed at once by return, so iteration never
                // continues after the change and no ConcurrentModificationException is thrown.
                passed.remove(i);
                return i;
            }
        }
        return null;
    }

    /** Share of pixels of shot that differ from the screen rows starting at top. */
    static double differing(Bitmap shot, Bitmap screen, int top) {
        int bad = 0;
        for (int y = 0; y < shot.getHeight(); y++) {
            for (int x = 0; x < shot.getWidth(); x++) {
                // Shot row y is compared with screen row y + top, so top = bar lines the cropped
                // shot up with the screen below the status bar; screen must have at least top +
                // shot height rows and shot width columns.
                int a = shot.getPixel(x, y), b = screen.getPixel(x, y + top);
                // Alpha is ignored and the three channel gaps are summed; for example
                // (100,100,100) against (110,110,110) gives 30, which is over 24 and so counts as
                // differing.
                if (Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                        + Math.abs(Color.blue(a) - Color.blue(b)) > 24) {
                    bad++;
                }
            }
        }
        // Dividing by a double avoids integer division, which would truncate every share below 1
        // to 0.
        return bad / (double) (shot.getWidth() * shot.getHeight());
    }

    @Test
    public void fullScreenshotIsSavedCroppedAndOpensInTheViewer() throws Exception {
        int w = app.getResources().getDisplayMetrics().widthPixels, h = app.getResources().getDisplayMetrics().heightPixels;
        // Reference image of the screen, taken before the shot, for the pixel comparison.
        Bitmap screen = ScreenCapture.screen(w, h);
        shoot(1);
        consent(true);
        String path = opened(SingleImageDisplayActivity.class).getStringExtra("ori_picture_path");

        File file = new File(path);
        assertEquals(new File(AppPrefs.getScreenshotSavePath()), file.getParentFile());
        assertTrue(file.getName(), file.getName().matches("Screenshot_\\d{8}-\\d{6}-\\d{3}\\.png"));
        Bitmap shot = BitmapFactory.decodeFile(path);
        int bar = AppPrefs.getNotificationBarHeight();
        assertTrue(bar > 0);
        assertEquals(w, shot.getWidth());
        // Model 1 drops the status bar, so the saved height is h minus its height.
        assertEquals(h - bar, shot.getHeight());
        // Fewer than 2% of pixels may differ from the reference image below the bar.
        assertTrue(differing(shot, screen, bar) < 0.02);
        // The first media store insert must name the same file the viewer opened.
        assertEquals(file.getName(), shadowOf(app.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString("_display_name"));
        assertEquals(AppStrings.ScreenshotPaths.savedMessage, ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new long[] {400, 200, 400, 200},
                shadowOf((Vibrator) app.getSystemService(Vibrator.class)).getPattern());

        // The projection stays granted: the next shot asks nothing and follows the JPG setting.
        AppPrefs.setImageFormat("JPG");
        shoot(1);
        // No consent start this time, because the projection granted earlier is still held.
        assertNull(next(MediaProjectionCreatorActivity.class, false));
        String jpg = opened(SingleImageDisplayActivity.class).getStringExtra("ori_picture_path");
        assertTrue(jpg, jpg.endsWith(".jpg"));
        try (FileInputStream in = new FileInputStream(jpg)) {
            // JPEG files begin with the bytes FF D8, so the .jpg name is backed by real JPEG
            // content.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        assertEquals(h - bar, BitmapFactory.decodeFile(jpg).getHeight());
    }

    @Test
    public void quietScreenshotKeepsStatusBarWithoutVibratingAndRefreshesGallery() {
        // With this stored flag set, the model 2 shot below keeps the full screen height.
        MmkvStore.putBoolean("sk_sb", true);
        ListView gallery = home.findViewById(R.id.picture_list);
        // The gallery starts empty; await then waits until the saved shot appears in it.
        assertEquals(0, gallery.getAdapter().getCount());
        shoot(2);
        consent(true);
        await(() -> gallery.getAdapter().getCount() > 0);

        String[] files = new File(AppPrefs.getScreenshotSavePath()).list();
        assertEquals(1, files.length);
        Bitmap shot = BitmapFactory.decodeFile(AppPrefs.getScreenshotSavePath() + "/" + files[0]);
        assertEquals(app.getResources().getDisplayMetrics().heightPixels, shot.getHeight());
        assertTrue(gallery.getAdapter().getCount() > 0);
        assertEquals(AppStrings.ScreenshotPaths.savedMessage, ShadowToast.getTextOfLatestToast());
        // A null pattern means model 2 did not vibrate.
        assertNull(shadowOf((Vibrator) app.getSystemService(Vibrator.class)).getPattern());
        assertNull(next(SingleImageDisplayActivity.class, false));
    }

    @Test
    public void failingBackEndToastsAndMissingAccessibilityOpensItsDialog() throws Exception {
        // An ordinary file is placed where a folder is needed, so the save path under it cannot be
        // created and saving fails.
        File blocker = new File(app.getFilesDir(), "not-a-folder");
        assertTrue(blocker.createNewFile());
        AppPrefs.setScreenshotSavePath(blocker.getPath() + "/shots");
        shoot(1);
        consent(true);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(AppStrings.ScreenshotPaths.failedMessage, ShadowToast.getTextOfLatestToast());
        assertNull(next(SingleImageDisplayActivity.class, false));

        // A long screenshot without the accessibility service reports -7.
        ReflectionHelpers.setStaticField(SSAccessibilityService.class, "connected", false);
        shoot(4);
        Activity dialog = Robolectric.buildActivity(SetAccessibilityDialog.class,
                opened(SetAccessibilityDialog.class)).setup().get();
        dialog.findViewById(R.id.confirm_button).performClick();
        // Confirming opens the system accessibility settings and closes the dialog.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void refusedConsentReportsFailure() {
        shoot(1);
        consent(false);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(AppStrings.ScreenshotPaths.failedMessage, ShadowToast.getTextOfLatestToast());
        // After a refusal nothing is written to the save folder and no viewer opens.
        assertEquals(0, new File(AppPrefs.getScreenshotSavePath()).list().length);
        assertNull(next(SingleImageDisplayActivity.class, false));
    }
}
