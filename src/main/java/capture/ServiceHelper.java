package capture;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;

import com.melsabex.assistant.capture.ScreenCaptureManager;

import java.lang.ref.WeakReference;

import app.bitmap.effect.Logger;
import app.capture.LatestScreenshotLoader;
import app.overlay.AccessibilityScrollCapture;
import app.overlay.BaseOverlay;
import app.overlay.RootScrollCapture;
import app.screenshot.RootScreenshot;
import app.screenshot.Screenshot;

/**
 * Picks the capture back-end for a request and keeps the app's foreground service in the state the
 * MediaProjection back-end needs. Every back-end reports through the screenshot broadcast.
 */
public abstract class ServiceHelper {

    /**
     * The Xiaomi loader watches the media store from its creation on, so one instance serves the
     * whole process.
     */
    private static LatestScreenshotLoader systemLoader;

    private static WeakReference<Service> foregroundService;
    private static Notification foregroundNotification;
    private static int foregroundId;
    /**
     * Set once the user has agreed to screen capture; from API 34 only then may the service go
     * foreground with the mediaProjection type.
     */
    private static boolean projectionGranted;

    /**
     * Takes a single screenshot to path.
     */
    public static void capture(Context context, String path, Bundle bundle) {
        captureWithFlag(context, path, false, bundle);
    }

    /**
     * With scroll set, takes a long screenshot: by root shell commands when root is available,
     * else by accessibility swipes, which need API 24. Otherwise a single screenshot by root, by
     * the Xiaomi system screenshot, or through MediaProjection, in that order.
     */
    public static void captureWithFlag(Context context, String path, boolean scroll, Bundle bundle) {
        boolean root = Screenshot.isRootAvailable();
        if (scroll && (root || AccessibilityScrollCapture.isNougatOrLater())) {
            BaseOverlay overlay = root ? new RootScrollCapture(context) : new AccessibilityScrollCapture(context);
            overlay.setExtras(bundle);
            overlay.setSavePath(path);
            // The overlay's own messages (progress end, cancel, saved to) are shown.
            overlay.setToastEnabled(true);
            // markFinished starts the capture thread.
            overlay.markFinished();
            return;
        }
        Screenshot screenshot;
        if (root) {
            screenshot = new RootScreenshot(context);
        } else if (LatestScreenshotLoader.isCaptureSupported()) {
            if (systemLoader == null) {
                systemLoader = new LatestScreenshotLoader(context.getApplicationContext());
                systemLoader.createExecutor();
            }
            screenshot = systemLoader;
        } else {
            screenshot = ScreenCaptureManager.getInstance(context).init();
        }
        screenshot.setExtras(bundle);
        screenshot.takeScreenshot(path);
    }

    /**
     * Makes service foreground with notification n, of type mediaProjection from API 29 so a
     * projection may run in this process. From API 34 that type needs the user's consent to
     * capture first, so until then the notification is only posted.
     */
    public static void startForeground(Service service, Notification n, int id) {
        foregroundService = new WeakReference<>(service);
        foregroundNotification = n;
        foregroundId = id;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && !projectionGranted) {
            notify(service, n, id);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                service.startForeground(id, n, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
            } catch (SecurityException e) {
                // The consent has lapsed; the notification is still shown.
                Logger.logStackTrace(e);
                projectionGranted = false;
                notify(service, n, id);
            }
        } else {
            service.startForeground(id, n);
        }
    }

    /**
     * Called when the user agrees to screen capture, before the projection is fetched: from API
     * 34 the foreground service must take the mediaProjection type first.
     */
    public static void onProjectionGranted() {
        projectionGranted = true;
        Service service = foregroundService != null ? foregroundService.get() : null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && service != null) {
            startForeground(service, foregroundNotification, foregroundId);
        }
    }

    private static void notify(Context context, Notification n, int id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, n);
    }
}
