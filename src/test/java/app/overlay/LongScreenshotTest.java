package app.overlay;

import android.accessibilityservice.GestureDescription;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Path;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melsabex.assistant.activity.MediaProjectionCreatorActivity;
import com.melsabex.assistant.capture.ScreenCaptureManager;
import com.melsabex.assistant.capture.shot.ScreenCapturer;
import com.melsabex.assistant.scrollscreenshot.core.SSAccessibilityService;
import com.zalnolia.screenshot.BackgroundWork;
import com.zalnolia.screenshot.R;
import com.zalnolia.screenshot.service.ScreenshotService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAccessibilityService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import app.display.util.AppPrefs;
import device.ScreenMirror;
import device.TouchScreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Long screenshot (model 4) over a list of 34 coloured rows, 39 px each, on a 320x470 screen: its
 * last swipe scrolls 157 px, so the bands its two pages are matched on share less than half their rows.
 * The test plays the system's part: the capture consent, the enabled accessibility service and
 * the touches of its swipes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LongScreenshotTest {

    private static final int ROWS = 34, ROW_HEIGHT = 39;
    private static final String SAVED = "截图已保存", FAILED = "截图保存失败";

    private Application app;
    private ServiceController<SSAccessibilityService> accessibility;
    private final List<String> started = new ArrayList<>();
    private int swipes;
    private boolean progressShown;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppPrefs.setScreenshotSavePath(new File(app.getExternalFilesDir(null), "Screenshots").getPath());
        forgetCapturer();
    }

    @After
    public void tearDown() throws Exception {
        if (accessibility != null) {
            accessibility.unbind().destroy();
        }
        forgetCapturer();
    }

    @Test
    public void longScreenshotStitchesThePagesInOrder() throws Exception {
        tallPage();
        enableAccessibility();
        longScreenshot(false, () -> ShadowToast.showedToast(SAVED));

        File[] files = saveDir().listFiles();
        assertEquals(1, files.length);
        Bitmap picture = BitmapFactory.decodeFile(files[0].getPath());
        assertTrue(picture.getHeight() > 470);
        // Down the picture: the list's rows in order, each once and whole.
        int row = 0, height = 0;
        for (int y = 0; y < picture.getHeight(); y++) {
            int shown = rowAt(picture.getPixel(10, y));
            if (shown != row) {
                assertEquals("row after " + row + " at y=" + y, row + 1, shown);
                assertEquals("height of row " + row, ROW_HEIGHT, height, 2);
                row = shown;
                height = 0;
            }
            height++;
        }
        assertEquals(ROWS - 1, row);
        assertEquals(ROW_HEIGHT, height, 2);
        // It ended on two equal pages, well before the 19-page cap; the progress came and went.
        assertTrue(swipes < 18);
        assertTrue(progressShown);
        assertFalse(progressShowing());
        assertTrue(ShadowToast.showedToast(String.format("长截屏已保存到%s", files[0].getPath())));
    }

    @Test
    public void cancelStopsTheCaptureAndKeepsNoFile() throws Exception {
        tallPage();
        enableAccessibility();
        longScreenshot(true, () -> ShadowToast.showedToast(FAILED));

        assertTrue(ShadowToast.showedToast("已取消长截屏"));
        assertTrue(swipes <= 2);
        assertEquals(0, saveDir().list().length);
        assertFalse(new File(app.getExternalCacheDir(), "sss/temp").exists());
        assertFalse(progressShowing());
    }

    /** The system restarts the sticky service with no intent while it is connected. */
    @Test
    public void stickyRestartWithoutIntentIsIgnored() throws Exception {
        enableAccessibility();
        accessibility.get().onStartCommand(null, 0, 2);
    }

    /**
     * Without root the service never takes the root path (it asks su first), so the root capture is
     * started here the way ServiceHelper starts it.
     */
    @Test
    public void rootCaptureWithoutRootReportsItsFailure() throws Exception {
        File file = new File(saveDir(), "Screenshot_root.png");
        Bundle extras = new Bundle();
        extras.putInt("model", 4);
        RootScrollCapture capture = new RootScrollCapture(app);
        capture.setExtras(extras);
        capture.setSavePath(file.getPath());
        capture.setToastEnabled(true);
        capture.markFinished();
        settle(() -> ShadowToast.showedToast(FAILED));

        assertTrue(ShadowToast.showedToast("没有获得Root权限"));
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
        assertFalse(file.exists());
    }

    /**
     * Takes a long screenshot from the app's entry point until done holds, playing the system:
     * the consent screen agrees, the accessibility service gets its commands and its swipes touch
     * the screen. With cancel, the progress popup's cancel button is clicked as the first swipe starts.
     */
    private void longScreenshot(boolean cancel, BooleanSupplier done) throws Exception {
        ScreenshotService.startScreenshot(app, 4);
        Robolectric.buildService(ScreenshotService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        int played = 0;
        long end = BackgroundWork.deadline();
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            idle(50);
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                started.add(next.getComponent().getClassName());
                if (MediaProjectionCreatorActivity.class.getName().equals(next.getComponent().getClassName())) {
                    ActivityController<MediaProjectionCreatorActivity> creator =
                            Robolectric.buildActivity(MediaProjectionCreatorActivity.class, next).setup();
                    ShadowActivity.IntentForResult consent = shadowOf(creator.get()).getNextStartedActivityForResult();
                    shadowOf(creator.get()).receiveResult(consent.intent, Activity.RESULT_OK, ScreenMirror.grant());
                    creator.pause().stop().destroy();
                }
            }
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                if (accessibility != null && SSAccessibilityService.class.getName().equals(next.getComponent().getClassName())) {
                    accessibility.withIntent(next).startCommand(0, ++swipes);
                    if (cancel) {
                        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
                            if (root.findViewById(R.id.cancel_button) != null) {
                                root.findViewById(R.id.cancel_button).performClick();
                            }
                        }
                    }
                }
            }
            if (accessibility != null) {
                List<ShadowAccessibilityService.GestureDispatch> gestures = shadowOf(accessibility.get()).getGesturesDispatched();
                while (played < gestures.size()) {
                    TouchScreen.perform(gestures.get(played++).description());
                    idle(500);
                }
            }
            progressShown |= progressShowing();
            BackgroundWork.settle(WORKERS, end);
        }
    }

    /** The capture and RxJava threads. */
    private static final Predicate<Thread> WORKERS = t -> t instanceof AccessibilityScrollCapture.AccessibilityCaptureThread
            || t instanceof RootScrollCapture.RootCaptureThread || t.getName().startsWith("Rx");

    /**
     * Runs the main looper, waiting for the capture and RxJava threads, until done holds.
     */
    private static void settle(BooleanSupplier done) {
        BackgroundWork.await(done, 400, 50, WORKERS);
    }

    /**
     * The user has switched the accessibility service on: the system binds it.
     */
    private void enableAccessibility() throws Exception {
        accessibility = Robolectric.buildService(SSAccessibilityService.class).create();
        shadowOf(accessibility.get()).setCanDispatchGestures(true);
        Method connected = SSAccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(accessibility.get());
    }

    /**
     * An app showing a list taller than the screen. It is swiped once by hand and put back at the
     * top: the first touch loads many classes, which would outlast the capture's fixed wait after
     * its first swipe.
     */
    private static void tallPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        list.setDivider(null);
        list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        list.setVerticalScrollBarEnabled(false);
        list.setAdapter(new BaseAdapter() {
            public int getCount() {
                return ROWS;
            }

            public Object getItem(int i) {
                return i;
            }

            public long getItemId(int i) {
                return i;
            }

            public View getView(int i, View convert, ViewGroup parent) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new AbsListView.LayoutParams(-1, ROW_HEIGHT));
                row.setBackgroundColor(Color.rgb(6 * i, 6 * i, 6 * i));
                return row;
            }
        });
        activity.setContentView(list);
        Path swipe = new Path();
        swipe.moveTo(160, 350);
        swipe.lineTo(160, 120);
        TouchScreen.perform(new GestureDescription.Builder()
                .addStroke(new GestureDescription.StrokeDescription(swipe, 0, 1000)).build());
        idle(1000);
        list.setSelection(0);
        idle(100);
    }

    private static int rowAt(int pixel) {
        return Math.round(Color.green(pixel) / 6f);
    }

    private static boolean progressShowing() {
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.findViewById(R.id.progress_text) != null) {
                return true;
            }
        }
        return false;
    }

    private static File saveDir() {
        File dir = new File(AppPrefs.getScreenshotSavePath());
        dir.mkdirs();
        return dir;
    }

    /**
     * The capturer lives as long as the process; each test starts without one, as a new process.
     */
    private static void forgetCapturer() throws Exception {
        ScreenCapturer capturer = ScreenCaptureManager.getScreenCapturer();
        if (capturer != null) {
            capturer.release();
        }
        Field instance = ScreenCaptureManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static void idle(long ms) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
