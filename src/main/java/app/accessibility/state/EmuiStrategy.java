package app.accessibility.state;

import android.content.Context;
import android.content.Intent;

/**
 * Strategy for EMUI (Huawei) ROMs: the floating-window switch is in Huawei's system manager.
 */
public class EmuiStrategy extends BasePermissionStrategy {

    /**
     * EMUI 3.1 and later list floating windows on their own screen; earlier versions keep them
     * with the protected apps.
     */
    @Override
    protected boolean checkOverlayLegacy(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.huawei.systemmanager", RomDetector.getEmuiVersion() >= 3.1
                ? "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"
                : "com.huawei.systemmanager.optimize.process.ProtectActivity");
        return startIfResolvable(intent, context);
    }
}
