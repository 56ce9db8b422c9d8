package androidx.core.content;

import android.content.Context;
import android.os.Process;

/**
 * Stands in for androidx.core.content.ContextCompat.
 */
public final class ContextCompat {

    private ContextCompat() {
    }

    /**
     * checkSelfPermission: PERMISSION_GRANTED or PERMISSION_DENIED for this process.
     */
    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) {
            throw new NullPointerException("permission must be non-null");
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
