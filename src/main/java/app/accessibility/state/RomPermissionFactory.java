/*
 * Picks the overlay permission strategy for the running device. detectRom probes the system in a
 * fixed order and returns an integer code, and createStrategy maps that code to a new strategy
 * instance. Any code without a case, including 0 for an unrecognised device, gets
 * DefaultPermissionStrategy.
 */
package app.accessibility.state;

import android.content.Context;

public abstract class RomPermissionFactory {
    /**
     * 静态工厂
     */
    public static PermissionStrategy createStrategy(Context context) {
        BasePermissionStrategy basePermissionStrategy;
        // Each call reruns detection and builds a new instance; OverlayPermissionHelper calls this
        // only from its singleton constructor.
        switch (detectRom(context)) {
            case 1:
                basePermissionStrategy = new EmuiStrategy();
                break;
            case 2:
                basePermissionStrategy = new MiuiStrategy();
                break;
            case 4:
                basePermissionStrategy = new FlymeStrategy();
                break;
            case 5:
                basePermissionStrategy = new QikuStrategy();
                break;
            case 7:
                basePermissionStrategy = new OppoStrategy();
                break;
            case 6:
                basePermissionStrategy = new VivoStrategy();
                break;
            case 9:
                basePermissionStrategy = new SmartisanStrategy();
                break;
            case 8:
                basePermissionStrategy = new LetvStrategy();
                break;
            case 10:
                basePermissionStrategy = new LenovoStrategy();
                break;
            case 11:
                basePermissionStrategy = new NubiaStrategy();
                break;
            case 12:
                basePermissionStrategy = new CoolpadStrategy();
                break;
            default:
                basePermissionStrategy = new DefaultPermissionStrategy();
        }
        return basePermissionStrategy;
    }

    private static int detectRom(Context context) {
        // The first matching check wins, so a device whose properties satisfy both isEmui and
        // isMiui gets code 1; reordering the branches changes which strategy such a device
        // receives. A device that matches nothing runs all eight property probes, each a getprop
        // process, before returning 0.
        if (RomDetector.isEmui()) {
            return 1;
        } else if (RomDetector.isMiui()) {
            return 2;
        } else if (RomDetector.isFlyme()) {
            return 4;
        } else if (RomDetector.isQikuOrQihoo()) {
            return 5;
        } else if (RomDetector.isVivo()) {
            return 6;
        } else if (RomDetector.isOppo()) {
            return 7;
        } else if (RomDetector.isLetv()) {
            return 8;
        } else if (RomDetector.isSmartisan()) {
            return 9;
        } else if (RomDetector.isLenovo()) {
            return 10;
        } else if (RomDetector.isNubia()) {
            return 11;
        } else if (RomDetector.isCoolpad()) {
            return 12;
        } else {
            return 0;
        }
    }
}
