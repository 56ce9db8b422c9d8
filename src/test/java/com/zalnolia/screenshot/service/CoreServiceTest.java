/*
 * Drives CoreService under Robolectric: a static start helper queues a service intent, and deliver
 * hands that intent to one lazily built service controller. The tests then read what the service
 * produced from the application's activity and service queues and from the notification manager.
 * FloatWindowServiceTest resets the singletons before each test. The first test follows the
 * overlay-permission prompt out to the settings screen and back, and the second checks that
 * notification 1988 keeps its narrow content view after a refresh start followed by a control
 * start.
 */
package com.zalnolia.screenshot.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.zalnolia.screenshot.R;
import com.zalnolia.screenshot.view.dialog.ScreenshotPrepareDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CoreService: the overlay-permission prompt at start and the notification it owns. */
@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<CoreService> service;

    @Before
    public void setUp() throws Exception {
        // Singletons that outlive a test would still hold the previous Application, so they are
        // cleared before anything starts the service.
        FloatWindowServiceTest.forgetSingletons();
    }

    /** Hands the intent the program just sent to CoreService to the one running service. */
    private void deliver() {
        // Takes the oldest queued service start, and the class check fails the test if the program
        // started some other service instead.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(CoreService.class.getName(), intent.getComponent().getClassName());
        // The controller is built and created once per test, so every later start reaches the same
        // instance through startCommand, as repeated starts do on a device.
        if (service == null) {
            service = Robolectric.buildService(CoreService.class, intent).create();
        }
        service.withIntent(intent).startCommand(0, 1);
    }

    @Test
    public void startWithoutOverlayPermissionOpensPrepareDialogUntilGranted() {
        ShadowSettings.setCanDrawOverlays(false);
        CoreService.startRefreshService(app);
        deliver();
        Intent prepare = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenshotPrepareDialog.class.getName(), prepare.getComponent().getClassName());
        ActivityController<ScreenshotPrepareDialog> dialog =
                Robolectric.buildActivity(ScreenshotPrepareDialog.class, prepare).setup();
        // Confirming opens the overlay settings for this package but leaves the dialog open,
        // because the permission is still missing.
        dialog.get().findViewById(R.id.confirm_button).performClick();
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, screen.getAction());
        assertEquals("package:com.zalnolia.screenshot", screen.getDataString());
        assertFalse(dialog.get().isFinishing());
        // the user grants it and comes back: the dialog closes itself
        ShadowSettings.setCanDrawOverlays(true);
        // Pausing, stopping and restarting imitates coming back from settings, and the dialog
        // finishes itself once it sees the permission granted.
        dialog.pause().stop().restart().start();
        assertTrue(dialog.get().isFinishing());

        // with the permission, a later start shows the controller window instead
        CoreService.startRefreshService(app);
        deliver();
        // A null result means the prepare dialog did not open again; the service sends a start
        // carrying intent_key_int 6 instead.
        assertNull(shadowOf(app).getNextStartedActivity());
        Intent controller = shadowOf(app).getNextStartedService();
        assertEquals(6, controller.getIntExtra("intent_key_int", 0));
    }

    @Test
    public void controlNotificationComesBackWhenTheAppStartsAgain() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        CoreService.startControlService(app);
        deliver();
        assertNotNull(shadowOf(nm).getNotification(1988).contentView);
        // HomeActivity's start refreshes (ready notification), then the page asks for the control one
        CoreService.startRefreshService(app);
        deliver();
        // Whatever activity the refresh start opened is taken off the queue so it does not sit in
        // front of later checks.
        shadowOf(app).getNextStartedActivity();
        CoreService.startControlService(app);
        deliver();
        Notification n = shadowOf(nm).getNotification(1988);
        assertNotNull(n.contentView);
        // The notification must again use the narrow layout, not just any content view.
        assertEquals(R.layout.notification_narrow, n.contentView.getLayoutId());
    }
}
