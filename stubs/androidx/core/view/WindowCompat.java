package androidx.core.view;

import android.view.View;
import android.view.Window;

/**
 * Stands in for androidx.core.view.WindowCompat (the member the code calls).
 */
public final class WindowCompat {

    private WindowCompat() {
    }

    /**
     * The controller of the window's system bars.
     */
    public static WindowInsetsControllerCompat getInsetsController(Window window, View view) {
        return new WindowInsetsControllerCompat(window, view);
    }
}
