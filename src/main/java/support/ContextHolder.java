package support;

import android.content.Context;

/**
 * Holds the application context for code that has none at hand.
 */
public abstract class ContextHolder {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }
}
