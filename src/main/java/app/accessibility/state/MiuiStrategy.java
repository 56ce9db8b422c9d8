package app.accessibility.state;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Strategy for MIUI (Xiaomi) ROMs: the floating-window switch is in MIUI's permission editor.
 */
public class MiuiStrategy extends BasePermissionStrategy {

    /**
     * Opens the permission editor for this app: V5 has only the app details screen, V6 and V7
     * the AppPermissionsEditor, V8 and later the PermissionsEditor.
     */
    @Override
    protected boolean checkOverlayLegacy(Context context) {
        int version = RomDetector.getMiuiVersion();
        Intent intent;
        if (5 == version) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
        } else {
            intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", version >= 8
                    ? "com.miui.permcenter.permissions.PermissionsEditorActivity"
                    : "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
        }
        return startIfResolvable(intent, context);
    }
}
