/*
 * Caches, in InitState, whether tracking is limited for the given context, then serves that flag
 * and the stored "OUID" value. init must run first, because both getters throw a RuntimeException
 * until it sets the initialized flag.
 */
package app.ouid;

import android.content.Context;

import ouidsdk.IdStorage;
import ouidsdk.InitState;

public abstract class OuidProvider {
    public static void init(Context ctx) {
        InitState.trackingLimited = IdStorage.IdProviders.IdProvider.isTrackingLimited(ctx.getApplicationContext());
        InitState.initialized = true;
    }

    public static boolean isInitialized() {
        if (!InitState.initialized) {
            throw new RuntimeException("SDK Need Init First!");
        }
        return InitState.trackingLimited;
    }

    public static String getOuid(Context ctx) {
        if (!InitState.initialized) {
            throw new RuntimeException("SDK Need Init First!");
        }
        return  IdStorage.IdProviders.IdProvider.getValue(ctx.getApplicationContext(),"OUID");
    }

}
