/*
 * Holds one process-wide strategy, chosen by RomPermissionFactory on first use, and forwards
 * permission checks, request launches and window-type lookups to it with the application context
 * and the global display mode.
 */
package app.accessibility.state;

import android.content.Context;

public class OverlayPermissionHelper {

    private boolean enabled;
    private PermissionStrategy strategy;
    private PermissionStrategy.DisplayMode displayMode;
    private Context appContext;
    private static volatile OverlayPermissionHelper instance;

    private OverlayPermissionHelper(Context context) {
        // Only the application context is kept, so an Activity passed in is not retained by the
        // singleton.
        appContext = context.getApplicationContext();
        enabled = true;
        strategy = RomPermissionFactory.createStrategy(context.getApplicationContext());
        displayMode = PermissionStrategy.DisplayMode.SHOW_GLOBAL;
    }

    /**
     * Double-checked locking on the volatile field builds the instance once; only the first
     * caller's context is used and later ones are ignored.
     */
    public static OverlayPermissionHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (OverlayPermissionHelper.class) {
                if (instance == null)
                    instance = new OverlayPermissionHelper(context);
            }
        }
        return instance;
    }

    public boolean canRequest() {
        return strategy.canRequest(appContext.getApplicationContext());
    }

    public boolean isGranted() {
        return strategy.isGranted(appContext.getApplicationContext());
    }

    public int getWindowType() {
        return strategy.getWindowType(displayMode);
    }
}
