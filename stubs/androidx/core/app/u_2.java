package androidx.core.app;

import android.app.Notification;
import android.content.Context;

/**
 * Stands in for an R8 API outline of androidx.core.app (obfuscated u_2): a(context, channelId)
 * creates the framework notification builder for a channel (API 26+).
 */
public final class u_2 {

    private u_2() {
    }

    public static Notification.Builder a(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }
}
