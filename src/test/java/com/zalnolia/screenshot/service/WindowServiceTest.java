/*
 * Starts the two older floating-window services under Robolectric and checks each one's layout
 * through the window-lookup helper shared with FloatWindowServiceTest. The layout must be added
 * when shown, removed by a crop request and removed on destroy. Every test starts from reset
 * singletons, with overlay drawing allowed. The crop helper sends the hide-for-crop extras,
 * advances the paused main looper and reads the next queued service start. That start must be
 * ScreenService, carrying the crop mode that names the window. Whether a window appears at all
 * also depends on a visibility flag in MmkvStore.
 */
package com.zalnolia.screenshot.service;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.zalnolia.screenshot.R;
import com.zalnolia.screenshot.activity.main.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import app.display.util.MmkvStore;

import static com.zalnolia.screenshot.service.FloatWindowServiceTest.forgetSingletons;
import static com.zalnolia.screenshot.service.FloatWindowServiceTest.window;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The older floating-window services: their windows, WindowService's notification, a crop through ScreenService. */
@RunWith(RobolectricTestRunner.class)
public class WindowServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Clears what an earlier test left in shared singletons, so the windows found below belong
        // to this test only.
        forgetSingletons();
        // Makes Settings.canDrawOverlays answer true for the services.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Hides the window for a crop: ScreenService is started 500 ms later with this crop mode. */
    private void crop(ServiceController<?> service, String mode) {
        // The extras type 2, isCrop true and isState 1 together make the hide-for-crop request.
        service.withIntent(new Intent().putExtra("type", 2).putExtra("isCrop", true).putExtra("isState", 1)).startCommand(0, 2);
        // Without advancing the clock past the delay, no service start would be queued yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Started services form a queue read in order, so any earlier start must already have been
        // taken off it.
        Intent crop = shadowOf(app).getNextStartedService();
        assertEquals(ScreenService.class.getName(), crop.getComponent().getClassName());
        assertEquals(mode, crop.getStringExtra("crop"));
    }

    @Test
    public void showsItsWindowInTheForegroundHidesItForACropAndStartsTheCapture() throws Exception {
        // Set before the first start, so the window shows at once.
        MmkvStore.putBoolean("key_float_controller_view_visible", true);
        ServiceController<WindowService> service = Robolectric.buildService(WindowService.class,
                new Intent(app, WindowService.class).putExtra("type", 1)).create().startCommand(0, 1);
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(1009, shadowOf(service.get()).getLastForegroundNotificationId());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertNotNull(window(R.id.small_window_layout));
        // Taking ObserverService off the queue here leaves ScreenService as the next start the
        // crop helper reads.
        assertEquals(ObserverService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        crop(service, "smallwindow");
        assertNull(window(R.id.small_window_layout));

        // A type 1 start after the crop brings the window back.
        service.withIntent(new Intent().putExtra("type", 1)).startCommand(0, 3);
        assertNotNull(window(R.id.small_window_layout));
        service.destroy();
        assertNull(window(R.id.small_window_layout));
    }

    @Test
    public void lightningButtonShowsWhenEnabledHidesForACropAndStops() throws Exception {
        Intent show = new Intent(app, LightningService.class).putExtra("type", 1);
        ServiceController<LightningService> service = Robolectric.buildService(LightningService.class, show).create().startCommand(0, 1);
        // Started before its visibility flag is set, so no window is added; the later start with
        // the same intent adds it once the flag is on.
        assertNull(window(R.id.float_window_layout));
        MmkvStore.putBoolean("key_light_controller_view_visible", true);
        service.startCommand(0, 2);
        assertNotNull(window(R.id.float_window_layout));
        crop(service, "lightningwindow");
        assertNull(window(R.id.float_window_layout));
        // The crop replaced the controller's intent, and startCommand resends the last one, so the
        // show intent has to be set again.
        service.withIntent(show).startCommand(0, 4);
        assertNotNull(window(R.id.float_window_layout));
        service.destroy();
        assertNull(window(R.id.float_window_layout));
    }
}
