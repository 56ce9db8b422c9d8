/*
 * Wraps the NotificationChannel constructor, which exists only from API 26, so callers check the
 * version first.
 */
package notification;

import android.app.NotificationChannel;

/**
 * Makes notification channels (API 26+).
 */
public abstract class ChannelFactory {

    public static NotificationChannel create(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
