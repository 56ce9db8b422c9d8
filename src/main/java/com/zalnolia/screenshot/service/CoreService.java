/*
 * Keeps the app's persistent notification and foreground state, driven by the "intent_key_int"
 * code that each static starter puts on its intent. Code 1 refreshes the ready notification in the
 * foreground and checks the overlay permission, code 2 shows the four-button control notification,
 * and code 3 posts the ready notification. Both notifications use id 1988, so each replaces the
 * other. notificationState records which one is up, so showControlNotification and
 * showReadyNotification skip a repeat request, while refreshNotification always rebuilds.
 */
package com.zalnolia.screenshot.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.zalnolia.screenshot.activity.helper.NotificationActivity;
import com.zalnolia.screenshot.activity.main.HomeActivity;
import com.zalnolia.screenshot.application.MyApplication;
import com.zalnolia.screenshot.domain.AppInfo;
import com.zalnolia.screenshot.view.dialog.ScreenshotPrepareDialog;

import app.accessibility.state.OverlayPermissionHelper;
import app.bitmap.effect.DeviceUtils;
import app.bitmap.effect.Logger;
import app.display.util.AppPrefs;

import capture.ServiceHelper;

import notification.ChannelFactory;
import notification.ReadyNotificationFactory;

import res.ColorRes;
import res.IconRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

public class CoreService extends Service {

    /**
     * 0 means nothing shown yet, 1 the control notification, 2 the ready notification; it lives
     * only as long as this service instance.
     */
    private int notificationState = 0;

    /**
     * Used on API 26 and later, where a channel is required. The channel is created on every call,
     * and recreating an existing id does not make a duplicate. Lights and vibration are switched
     * off on it.
     */
    private Notification createForegroundNotification(int icon, String appName, RemoteViews remoteViews) {
        NotificationManager notificationManager = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        String CHANNEL_2_ID = "channel_2";
        NotificationChannel channel2 = ChannelFactory.create(CHANNEL_2_ID, appName, NotificationManager.IMPORTANCE_HIGH);
        channel2.setDescription("screencrop");
        channel2.enableLights(false);
        channel2.setLightColor(MyApplication.getInstance().getColor(ColorRes.primary));
        channel2.enableVibration(false);
        channel2.setVibrationPattern(new long[]{0});
        notificationManager.createNotificationChannel(channel2);

        //通过ChannelId创建一个通知对象
        return new Notification.Builder(MyApplication.getInstance(), CHANNEL_2_ID)
                .setSmallIcon(icon)
                .setTicker(appName)
                .setAutoCancel(false)
                .setCustomContentView(remoteViews)
                .build();
    }

    /**
     * Pre-API 26 path that fills the notification's public fields directly; the caller attaches
     * the click handlers afterwards.
     */
    private Notification createLegacyNotification(int icon, String appName, RemoteViews remoteViews) {
        Notification n = new Notification();
        n.icon = icon;
        n.tickerText = appName;
        n.when = System.currentTimeMillis();
        n.contentView = remoteViews;
        return n;
    }

    /**
     * Posts the ready notification with notify only, without startForeground, and is skipped when
     * it is already showing.
     */
    private void showReadyNotification() {
        if (2 == notificationState) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification readyNotification = buildReadyNotification(this);
        notificationManager.notify(1988, readyNotification);
        notificationState = 2;
    }

    /**
     * Asks the service to show the ready notification.
     *
     * @param activity The activity.
     */
    public static void startReadyService(Context activity) {
        Intent intent = new Intent(activity, CoreService.class);
        intent.putExtra("intent_key_int", 3);
        activity.startService(intent);
    }


    /**
     * Shared by showReadyNotification and refreshNotification, so both show the same content; the
     * app name fills the %1$s slot of the body text.
     */
    private static Notification buildReadyNotification(Context context) {
        String notificationText = String.format("%1$s\u6b63\u5728\u4e3a\u60a8\u63d0\u4f9b\u622a\u5c4f\u670d\u52a1", context.getString(StringRes.appName));
        return ReadyNotificationFactory.build(
                context,
                HomeActivity.class,
                IconRes.icon,
                notificationText,
                "\u622a\u5c4f\u670d\u52a1\u5df2\u51c6\u5907\u5c31\u7eea"
        );
    }


    /**
     * Brings the service to the foreground and checks the screenshot permission.
     */
    public static void startRefreshService(Context activity) {
        // startService can throw, for example when called from the background on Android 8.0 and
        // later; here the failure is only logged.
        try {
            Intent intent = new Intent(activity, CoreService.class);
            intent.putExtra("intent_key_int", 1);
            activity.startService(intent);
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }
    }

    /**
     * Puts the service in the foreground with the ready notification and marks state 2. On API 29
     * and later it opens ScreenshotPrepareDialog while the overlay permission is missing, at most
     * once per 7 200 000 ms (two hours). Example: a prompt 5 400 000 ms ago gives no new prompt.
     * Math.abs makes a clock set backwards count as elapsed time. Once the permission is granted,
     * the controller view is shown.
     */
    private void refreshNotification() {
        Notification n = buildReadyNotification(this);
        ServiceHelper.startForeground(this, n, 1988);
        notificationState = 2;
        if (Build.VERSION.SDK_INT >= 29) {
            long current = System.currentTimeMillis();
            long laps = Math.abs(current - AppPrefs.getPreparePromptTime());
            if (!OverlayPermissionHelper.getInstance(this).isGranted() && laps > 7200000) {
                AppPrefs.setPreparePromptTime(current);
                launchActivity(this, ScreenshotPrepareDialog.class);
            }
            if (OverlayPermissionHelper.getInstance(this).isGranted()) {
                FloatWindowService.startShowControllerView(this);
            }
        }

    }

    /**
     * showControlNotification foreground process notification.
     */
    private void showControlNotification() {
        // Skipped when the control notification is already up.
        if (1 == notificationState) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

        // Each button gets its own PendingIntent to NotificationActivity, with "tag" 0 to 3.
        // Distinct request codes and action strings keep the system from merging them into one
        // PendingIntent, where FLAG_UPDATE_CURRENT would overwrite another button's tag.
        // FLAG_IMMUTABLE is required on Android 12 and later.
        Intent intent1 = new Intent(MyApplication.getInstance(), NotificationActivity.class);
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent1.putExtra("tag", 0);
        intent1.setAction(String.valueOf(System.currentTimeMillis()));
        PendingIntent pendingIntent1 = PendingIntent.getActivity(
                MyApplication.getInstance(),
                0, intent1,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent intent2 = new Intent(MyApplication.getInstance(), NotificationActivity.class);
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent2.putExtra("tag", 1);
        intent2.setAction(String.valueOf(System.currentTimeMillis() + 10));
        PendingIntent pendingIntent2 = PendingIntent.getActivity(
                MyApplication.getInstance(),
                1, intent2,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent intent3 = new Intent(MyApplication.getInstance(), NotificationActivity.class);
        intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent3.putExtra("tag", 2);
        intent3.setAction(String.valueOf(System.currentTimeMillis() + 20));
        PendingIntent pendingIntent3 = PendingIntent.getActivity(
                MyApplication.getInstance(),
                2, intent3,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent intent4 = new Intent(MyApplication.getInstance(), NotificationActivity.class);
        intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent4.putExtra("tag", 3);
        intent4.setAction(String.valueOf(System.currentTimeMillis() + 30));
        PendingIntent pendingIntent4 = PendingIntent.getActivity(
                MyApplication.getInstance(),
                3, intent4,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        // The DeviceUtils device check picks the wide or narrow layout, and the same check skips
        // wiring the browse button below.
        int nc_layout = DeviceUtils.isHuaweiIdeaHub() ? LayoutRes.notificationWide : LayoutRes.notificationNarrow;
        RemoteViews remoteViews = new RemoteViews(MyApplication.getInstance().getPackageName(), nc_layout);
        Notification n;
        if (Build.VERSION.SDK_INT >= 26) {
            n = createForegroundNotification(IconRes.icon, AppInfo.getInstance(MyApplication.getInstance()).getAppName(), remoteViews);
        } else {
            n = createLegacyNotification(IconRes.icon, AppInfo.getInstance(MyApplication.getInstance()).getAppName(), remoteViews);
        }

        // Buttons map to tags as follows: shot 0, region 1, browse 2, capture 3.
        remoteViews.setOnClickPendingIntent(IdRes.btnShot, pendingIntent1);
        remoteViews.setOnClickPendingIntent(IdRes.btnRegion, pendingIntent2);
        if (!DeviceUtils.isHuaweiIdeaHub()) {
            remoteViews.setOnClickPendingIntent(IdRes.btnBrowse, pendingIntent3);
        }
        remoteViews.setOnClickPendingIntent(IdRes.btnCapture, pendingIntent4);

        // Assigned after the click intents are attached, so the notification carries these
        // RemoteViews on both the builder and the legacy path.
        n.contentView = remoteViews;

        // Tapping the notification body opens HomeActivity. Its request code 0 matches the shot
        // button's, but the target activity differs, so the two stay separate.
        Intent intent5 = new Intent(MyApplication.getInstance(), HomeActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(
                MyApplication.getInstance(),
                0, intent5,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        n.contentIntent = contentIntent;

        notificationManager.notify(1988, n);
        // Both calls use id 1988, replacing whichever notification was showing.
        ServiceHelper.startForeground(this, n, 1988);
        notificationState = 1;
    }

    /**
     * @param activity The activity.
     */
    public static void startControlService(Context activity) {
        Intent intent = new Intent(activity, CoreService.class);
        intent.putExtra("intent_key_int", 2);
        activity.startService(intent);
    }


    /**
     * NEW_TASK is required because the caller's context here is a service, not an activity.
     */
    private static void launchActivity(Context context, Class cls) {
        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a system restart, and unknown codes do nothing.
        if (intent != null) {
            int serviceType = intent.getIntExtra("intent_key_int", 0);
            switch (serviceType) {
                case 1:
                    refreshNotification();
                    break;
                case 2:
                    showControlNotification();
                    break;
                case 3:
                    showReadyNotification();
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
