package androidx.core.view;

import android.view.View;
import android.view.Window;

/**
 * Stands in for androidx.core.view.WindowCompat (obfuscated u0_2): a(window, view) =
 * getInsetsController.
 */
public final class u0_2 {

    private u0_2() {
    }

    public static j2_2 a(Window window, View view) {
        return new j2_2(window, view);
    }
}
