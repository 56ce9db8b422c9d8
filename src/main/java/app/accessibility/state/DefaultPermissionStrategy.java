/*
 * Fallback strategy that reports overlay permission as granted on KitKat through Lollipop and as
 * requestable below M.
 */
package app.accessibility.state;

import android.content.Context;

public class DefaultPermissionStrategy extends BasePermissionStrategy {

    @Override
    protected boolean checkOverlayLegacy(Context context){
        return true;
    }

    @Override
    protected boolean checkAppOps(Context context) {
        return true;
    }
}
