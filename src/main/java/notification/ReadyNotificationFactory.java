/*
 * Builds one notification whose tap starts the given activity as a new task. On API 26 and later
 * it first registers its low-importance channel and then builds against that channel id; older
 * versions use the plain builder.
 */
package notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Builds the "service ready" notification, which opens an activity when tapped.
 */
public abstract class ReadyNotificationFactory {

    /**
     * The same id is registered and passed to the builder, so both always agree; registering an
     * existing channel again on each call is harmless.
     */
    private static final String CHANNEL_ID = "channel_1";

    /**
     * On API 26+ the notification goes to a quiet channel named after the app.
     *
     * @param activity the activity opened by a tap
     */
    public static Notification build(Context context, Class<?> activity, int icon, String text, String title) {
        Intent intent = new Intent(context, activity);
        // Needed because the PendingIntent is started from outside any activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent and
        // replace its intent; FLAG_IMMUTABLE is required when targeting API 31 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
            notificationManager.createNotificationChannel(
                    ChannelFactory.create(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            // Before API 26 channels do not exist, so no channel id is given.
            builder = new Notification.Builder(context);
        }
        return builder.setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .build();
    }
}
