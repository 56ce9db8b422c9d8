/*
 * Runs the capture page of HomeActivity together with the services its switches start. Robolectric
 * only records startService calls, so runServices drains them. Requests for ScreenshotService are
 * kept as their model numbers in shots. Every other service is built once, kept in running by
 * class name, and handed each Intent through onStartCommand. click performs a click, idles the
 * main looper and then runs the services, so each check sees both page and services settled.
 */
package com.zalnolia.screenshot.fragment;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalnolia.screenshot.R;
import com.zalnolia.screenshot.activity.helper.NotificationActivity;
import com.zalnolia.screenshot.activity.main.HomeActivity;
import com.zalnolia.screenshot.activity.main.WebActivity;
import com.zalnolia.screenshot.domain.SettingsStore;
import com.zalnolia.screenshot.service.FloatWindowServiceTest;
import com.zalnolia.screenshot.service.ScreenshotService;
import com.zalnolia.screenshot.view.screencustonview.ListDialog;
import com.zalnolia.screenshot.view.screencustonview.MessageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.bitmap.effect.ShakeDetector;
import app.dispatch.Action;
import app.dispatch.ActionManager;
import app.display.util.AppPrefs;
import app.display.util.RemoteConfig;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The capture-controls page (first page of HomeActivity) run with the services its switches start. */
@RunWith(RobolectricTestRunner.class)
public class ScreenShotFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Service controllers keyed by class name, so a second start of a service reaches the instance
     * already created, as on a device.
     */
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    /** Models of the screenshots asked for (ScreenshotService belongs to the capture part). */
    private final List<Integer> shots = new ArrayList<>();
    private ActivityController<HomeActivity> page;
    private HomeActivity home;

    /** Opens the app as a user who has agreed to the privacy terms, on the capture page. */
    private void openHome() throws Exception {
        FloatWindowServiceTest.forgetSingletons();
        AppPrefs.setUserAgreePrivacy(true);
        page = Robolectric.buildActivity(HomeActivity.class).setup();
        home = page.get();
        // A second of looper time lets delayed startup work run before the services it started are
        // drained.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        runServices();
        // Screenshots asked for during startup are dropped, so each test counts only its own.
        shots.clear();
        shadowOf(app).clearNextStartedActivities(); // CoreService's prepare dialog: CoreServiceTest
    }

    /** Runs every service the program started, as Android would, one instance per service. */
    private void runServices() throws Exception {
        // The loop ends when getNextStartedService returns null, so services started while another
        // one runs are picked up in the same pass.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            String name = i.getComponent().getClassName();
            if (name.equals(ScreenshotService.class.getName())) {
                shots.add(i.getIntExtra("model", 0));
                continue;
            }
            ServiceController<? extends Service> c = running.get(name);
            if (c == null) {
                // The first Intent builds the service and runs create once; later starts reuse the
                // controller.
                c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i).create();
                running.put(name, c);
            }
            // Each delivery calls onStartCommand with flags 0 and start id 1.
            c.withIntent(i).startCommand(0, 1);
        }
        // Idling afterwards runs whatever the services posted to the main thread.
        shadowOf(getMainLooper()).idle();
    }

    private void click(int id) throws Exception {
        home.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
        runServices();
    }

    private boolean shown(int id) {
        return home.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void switchesWithoutOverlayPermissionOpenTheSystemScreen() throws Exception {
        // Without overlay permission, each switch opens the system overlay screen for this package
        // and shows a toast; both switches stay off and neither window is added.
        ShadowSettings.setCanDrawOverlays(false);
        openHome();
        for (int row : new int[]{R.id.float_row, R.id.light_row}) {
            click(row);
            Intent screen = shadowOf(app).getNextStartedActivity();
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, screen.getAction());
            assertEquals("package:com.zalnolia.screenshot", screen.getDataString());
            assertEquals("请在设置中允许截屏精灵显示悬浮窗", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(shown(R.id.float_off_text));
        assertTrue(shown(R.id.light_off_text));
        assertNull(FloatWindowServiceTest.window(R.id.small_window_layout));
        assertNull(FloatWindowServiceTest.window(R.id.float_window_layout));
    }

    /** On Android 6 too the overlay permission is asked of the system. */
    @Test
    public void floatSwitchWithoutOverlayPermissionOpensTheSystemScreenOnM() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        openHome();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is changed only around the click and restored in finally, so the page opens and
        // later checks run at the normal level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            click(R.id.float_row);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        assertNull(FloatWindowServiceTest.window(R.id.small_window_layout));
    }

    @Test
    public void floatingButtonAndLightSwitchesAddAndRemoveTheirWindows() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        openHome();
        click(R.id.float_row);
        assertTrue(shown(R.id.float_on_text));
        assertNotNull(FloatWindowServiceTest.window(R.id.small_window_layout));
        click(R.id.float_row);
        assertTrue(shown(R.id.float_off_text));
        assertNull(FloatWindowServiceTest.window(R.id.small_window_layout));

        click(R.id.light_row);
        assertTrue(shown(R.id.light_on_text));
        assertNotNull(FloatWindowServiceTest.window(R.id.float_window_layout));
        click(R.id.light_row);
        assertTrue(shown(R.id.light_off_text));
        assertNull(FloatWindowServiceTest.window(R.id.float_window_layout));
    }

    @Test
    public void notificationSwitchPostsFourButtonsThatDoWhatTheySay() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        openHome();
        click(R.id.notification_row);
        assertTrue(shown(R.id.notification_on_text));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1988);
        // The custom content view is applied into a spare FrameLayout so its buttons can be
        // clicked; each click fires its PendingIntent, which is recorded as a started activity.
        View bar = n.contentView.apply(app, new FrameLayout(app));

        int[] buttons = {R.id.btn_shot, R.id.btn_region, R.id.btn_capture, R.id.btn_browse};
        // The first three buttons each ask for one screenshot, with models 1, 3 and 4 in turn; the
        // fourth asks for none and opens HomeActivity with index 1.
        int[] models = {1, 3, 4};
        for (int b = 0; b < buttons.length; b++) {
            bar.findViewById(buttons[b]).performClick();
            Intent tapped = shadowOf(app).getNextStartedActivity();
            assertEquals(NotificationActivity.class.getName(), tapped.getComponent().getClassName());
            // NotificationActivity finishes during setup, and the services it started are run
            // right after.
            assertTrue(Robolectric.buildActivity(NotificationActivity.class, tapped).setup().get().isFinishing());
            runServices();
            if (b < models.length) {
                assertEquals(Collections.singletonList(models[b]), shots);
                shots.clear();
            } else {
                Intent page = shadowOf(app).getNextStartedActivity();
                assertEquals(HomeActivity.class.getName(), page.getComponent().getClassName());
                assertEquals(1, page.getIntExtra("index", 0));
            }
        }

        click(R.id.notification_row);
        assertTrue(shown(R.id.notification_off_text));
        // Turning the switch off reposts the same notification id with no custom view, leaving
        // only its title.
        n = shadowOf(nm).getNotification(1988);
        assertNull(n.contentView);
        assertEquals("截屏服务已准备就绪", n.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void shakeAsksForScreenshotOnlyWhenOn() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        openHome();
        // The detector is reached through getInstance, and its private lastUpdateTime is opened by
        // reflection because detection depends on the time since the previous sample.
        ShakeDetector detector = ShakeDetector.getInstance(app);
        Field last = ShakeDetector.class.getDeclaredField("lastUpdateTime");
        last.setAccessible(true);

        // The first sample arrives with shaking off and must ask for nothing; the switch is then
        // turned on, and the second sample must ask for exactly one screenshot of model 1.
        float[][] samples = {{100, 0, 0}, {0, 0, 0}};
        for (float[] sample : samples) {
            // the previous sample came 100 ms before this one
            last.setLong(detector, System.currentTimeMillis() - 100);
            SensorEvent event = SensorEventBuilder.newBuilder(
                    sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), sample).build();
            shadowOf(sensors).sendSensorEventToListeners(event);
            runServices();
            if (shots.isEmpty()) {
                // off: nothing asked for; switch it on for the next shake
                assertTrue(shown(R.id.shake_off_text));
                click(R.id.shake_row);
                assertTrue(shown(R.id.shake_on_text));
            }
        }
        assertEquals(Collections.singletonList(1), shots);
    }

    @Test
    public void helpMessageAndListDialogs() throws Exception {
        Map<String, Object> config = new HashMap<>();
        // The message value is a count and a text joined by &: the dialog shows the text after it,
        // and closing the dialog stores 5 as the message count.
        config.put("message", "5&新版本支持长截屏");
        // The config is set before the page opens because the message dialog appears during
        // startup.
        RemoteConfig.update(config);
        openHome();
        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(message instanceof MessageDialog && message.isShowing());
        assertEquals("新版本支持长截屏", ((TextView) message.findViewById(R.id.message)).getText().toString());
        message.findViewById(R.id.cancel_button).performClick();
        assertFalse(message.isShowing());
        assertEquals(5, SettingsStore.getInstance(app).getMessageCount());

        // Dispatching the RootApkInfo action with type 4 makes the page show a ListDialog; idle
        // runs the posted handling.
        ActionManager.getInstance().dispatch(Action.Builder.create().setName("RootApkInfo").setType(4));
        shadowOf(getMainLooper()).idle();
        Dialog list = ShadowDialog.getLatestDialog();
        assertTrue(list instanceof ListDialog && list.isShowing());
        list.findViewById(R.id.list_close).performClick();
        assertFalse(list.isShowing());

        click(R.id.help_button);
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // Help opens WebActivity with an empty url extra, and WebActivity finishes at once on an
        // empty address.
        assertEquals("", web.getStringExtra("url"));
    }

    @Test
    public void promoTickerStopsWithThePage() throws Exception {
        openHome();
        click(R.id.toggle_button);
        TextView tip = home.findViewById(R.id.tip_text);
        String shown = tip.getText().toString();
        // Destroying the page must cancel the pending ticker turn: six seconds of looper time pass
        // afterwards and the tip text must stay the same.
        page.pause().stop().destroy();
        // the next turn would have been due 5 s after expanding
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(shown, tip.getText().toString());
    }
}
