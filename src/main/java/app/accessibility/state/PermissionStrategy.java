package app.accessibility.state;

import android.content.Context;

public interface PermissionStrategy {
    enum DisplayMode {SHOW_APP_INNER, SHOW_GLOBAL}

    boolean canRequest(Context context);

    boolean isGranted(Context context);

    /**
     * Maps a display mode to the window type of the overlay. See BasePermissionStrategy.
     */
    int getWindowType(DisplayMode mode);
}
