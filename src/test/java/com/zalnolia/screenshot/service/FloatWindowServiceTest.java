package com.zalnolia.screenshot.service;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.zalnolia.screenshot.R;
import com.zalnolia.screenshot.activity.main.HomeActivity;
import com.melsabex.assistant.scrollscreenshot.core.SSAccessibilityService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import app.accessibility.state.OverlayPermissionHelper;
import app.bitmap.effect.ShakeDetector;
import app.display.util.AppStrings;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The floating windows FloatWindowService shows: dragging, snapping, the saved place, taps, panels. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<FloatWindowService> service;

    @Before
    public void setUp() throws Exception {
        forgetSingletons();
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Each test has a new Application: drops the singletons that keep the previous one. */
    public static void forgetSingletons() throws Exception {
        Field helper = OverlayPermissionHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        ShakeDetector.instance = null;
    }

    /** Hands the intent the program just sent to FloatWindowService to the one running service. */
    private void deliver() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(FloatWindowService.class.getName(), intent.getComponent().getClassName());
        if (service == null) {
            service = Robolectric.buildService(FloatWindowService.class, intent).create();
        }
        service.withIntent(intent).startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
    }

    /** The added window that holds the view with this id, or null. */
    @SuppressWarnings("unchecked")
    public static View window(int id) throws Exception {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        for (View root : (List<View>) global.getClass().getMethod("getWindowViews").invoke(global)) {
            if (root.findViewById(id) != null) {
                return root;
            }
        }
        return null;
    }

    /** A finger at (rawX, rawY) on the screen, (localX, localY) inside the window. */
    private static void touch(View w, int action, float localX, float localY, float rawX, float rawY) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, rawX, rawY, 0);
        e.offsetLocation(localX - rawX, localY - rawY);
        w.dispatchTouchEvent(e);
    }

    private static WindowManager.LayoutParams params(View w) {
        return (WindowManager.LayoutParams) w.getLayoutParams();
    }

    private static void tap(View w, float rawX, float rawY) {
        touch(w, MotionEvent.ACTION_DOWN, 10, 10, rawX, rawY);
        touch(w, MotionEvent.ACTION_UP, 10, 10, rawX, rawY);
    }

    /** The model of the screenshot just asked for. */
    private int nextShotModel() {
        Intent shot = shadowOf(app).getNextStartedService();
        assertEquals(ScreenshotService.class.getName(), shot.getComponent().getClassName());
        return shot.getIntExtra("model", 0);
    }

    @Test
    public void smallWindowDragsSnapsToTheEdgeAndKeepsItsPlace() throws Exception {
        File saved = new File(AppStrings.ScreenshotPaths.tempDir + "traffic.txt");
        saved.delete();
        FloatWindowService.startShowType1Window(app);
        deliver();
        View w = window(R.id.small_window_layout);
        // first time: right edge (320 px screen), a quarter of the 470 px height down
        assertEquals(320, params(w).x);
        assertEquals(117, params(w).y);

        int bar = app.getResources().getDimensionPixelSize(
                app.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        touch(w, MotionEvent.ACTION_DOWN, 10, 10, 300, 200);
        touch(w, MotionEvent.ACTION_MOVE, 10, 10, 150, 260);
        assertEquals(140, params(w).x);
        assertEquals(260 - bar - 10, params(w).y);
        // released on the left half at the height it was grabbed: snaps left, no panel opens
        touch(w, MotionEvent.ACTION_UP, 10, 10, 100, 200);
        assertEquals(-10, params(w).x);
        assertEquals(200 - bar - 10, params(w).y);
        assertEquals(View.GONE, w.findViewById(R.id.side_panel).getVisibility());
        assertEquals("-1,-10," + (200 - bar - 10), new String(Files.readAllBytes(saved.toPath()), "UTF-8"));

        FloatWindowService.startHideType1Window(app);
        deliver();
        assertNull(window(R.id.small_window_layout));
        // next time (a new service) the window opens where it was left
        service = null;
        FloatWindowService.startShowType1Window(app);
        deliver();
        w = window(R.id.small_window_layout);
        assertEquals(-10, params(w).x);
        assertEquals(200 - bar - 10, params(w).y);
    }

    @Test
    public void smallWindowTapOpensPanelsWhoseButtonsAskForTheirModels() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new android.content.ComponentName(app, SSAccessibilityService.class).flattenToString());
        FloatWindowService.startShowType1Window(app);
        deliver();
        View w = window(R.id.small_window_layout);
        tap(w, 300, 200);
        assertEquals(View.VISIBLE, w.findViewById(R.id.main_panel).getVisibility());
        assertEquals(View.GONE, w.findViewById(R.id.arrow_icon).getVisibility());

        int[][] buttons = {{R.id.home_button, 1}, {R.id.main_open_button, 3}, {R.id.menu_button, 4},
                {R.id.side_home_button, 1}, {R.id.side_open_button, 3}, {R.id.side_menu_button, 4}};
        for (int[] button : buttons) {
            w.findViewById(button[0]).performClick();
            assertEquals(button[1], nextShotModel());
        }
        // settings ("浏览") reopens the app on its browsing page
        w.findViewById(R.id.settings_button).performClick();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(1, home.getIntExtra("index", 0));
    }

    @Test
    public void lightWindowTapAsksQuietScreenshotAndDrags() throws Exception {
        FloatWindowService.startShowType2Window(app);
        deliver();
        View w = window(R.id.float_window_layout);
        assertEquals(320, params(w).x);
        tap(w, 300, 200);
        assertEquals(2, nextShotModel());
        touch(w, MotionEvent.ACTION_DOWN, 10, 10, 300, 200);
        touch(w, MotionEvent.ACTION_MOVE, 10, 10, 120, 300);
        touch(w, MotionEvent.ACTION_UP, 10, 10, 100, 300);
        assertEquals(90, params(w).x);
        assertNull(shadowOf(app).getNextStartedService());
        // one typed window at a time: the floating button replaces it
        FloatWindowService.startShowType1Window(app);
        deliver();
        assertNull(window(R.id.float_window_layout));
        assertNotNull(window(R.id.small_window_layout));
    }

    @Test
    public void smallWindowOpenedInLandscapeStaysOnTheRightEdge() throws Exception {
        new File(AppStrings.ScreenshotPaths.tempDir + "traffic.txt").delete();
        RuntimeEnvironment.setQualifiers("+land");
        FloatWindowService.startShowType1Window(app);
        deliver();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        View w = window(R.id.small_window_layout);
        // 470 x 320 px screen: right edge, a quarter of the height down, nothing rescaled or saved
        assertEquals(470, params(w).x);
        assertEquals(80, params(w).y);
        assertFalse(new File(AppStrings.ScreenshotPaths.tempDir + "traffic.txt").exists());
    }

    @Test
    public void hiddenWindowsStopCheckingTheScreenUntilShownAgain() throws Exception {
        FloatWindowService.startShowType1Window(app);
        deliver();
        FloatWindowService.startShowType2Window(app);
        deliver();
        FloatWindowService.startHideType2Window(app);
        deliver();
        // neither the replaced small window nor the hidden light window keeps a timer
        assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());
        // shown again after a turn to landscape: it moves to the new right edge
        RuntimeEnvironment.setQualifiers("+land");
        FloatWindowService.startShowType2Window(app);
        deliver();
        View w = window(R.id.float_window_layout);
        assertEquals(470, params(w).x);
        assertEquals(320 / 3, params(w).y);
    }
}
