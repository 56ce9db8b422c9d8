/*
 * Identifies the device's system build with two kinds of probe. Build fields (manufacturer, model,
 * fingerprint) are matched as lowercase substrings. System properties are read through
 * getSystemProperty, where any non-empty value counts as a match. Two helpers parse version
 * numbers from those properties and fall back to defaults on failure. Each property probe launches
 * a separate getprop process.
 */
package app.accessibility.state;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import app.bitmap.effect.Logger;

public abstract class RomDetector {

    public static boolean isQikuOrQihoo() {
        final String manufacturer = Build.MANUFACTURER;
        return !TextUtils.isEmpty(manufacturer) && (manufacturer.toLowerCase().contains("qiku") || manufacturer.toLowerCase().contains("360"));
    }

    public static boolean isCoolpad() {
        final String model = Build.MODEL;
        final String fingerPrint = Build.FINGERPRINT;
        // && binds tighter than ||, so a match in either the model or the fingerprint is enough.
        return !TextUtils.isEmpty(model) && model.toLowerCase().contains("coolpad")
                || !TextUtils.isEmpty(fingerPrint) && fingerPrint.toLowerCase().contains("coolpad");
    }

    public static boolean isEmui() {
        final String EMUI_SYS_VERSION = getSystemProperty("ro.build.version.emui");
        return !TextUtils.isEmpty(EMUI_SYS_VERSION);
    }

    public static boolean isLenovo() {
        final String LENOVO_SYS_VERSION = getSystemProperty("ro.lenovo.lvp.version");
        return !TextUtils.isEmpty(LENOVO_SYS_VERSION);
    }

    public static boolean isSmartisan() {
        final String SMARTISAN_SYS_VERSION = getSystemProperty("ro.smartisan.version");
        return !TextUtils.isEmpty(SMARTISAN_SYS_VERSION);
    }

    public static boolean isFlyme() {
        final String FLYME_DISPLAY_ID = getSystemProperty("ro.build.display.id");
        // Guards the toLowerCase below, since a failed read returns null.
        if (TextUtils.isEmpty(FLYME_DISPLAY_ID)) {
            return false;
        }
        return FLYME_DISPLAY_ID.toLowerCase().contains("flyme".toLowerCase());
    }

    public static boolean isMiui() {
        final String MIUI_SYS_VERSION = getSystemProperty("ro.miui.ui.version.name");
        return !TextUtils.isEmpty(MIUI_SYS_VERSION);
    }

    public static boolean isOppo() {
        final String OPPO_SYS_VERSION = getSystemProperty("ro.build.version.opporom");
        return !TextUtils.isEmpty(OPPO_SYS_VERSION);
    }

    public static boolean isLetv() {
        final String LETV_SYS_VERSION = getSystemProperty("ro.letv.eui");
        return !TextUtils.isEmpty(LETV_SYS_VERSION);
    }

    public static boolean isVivo() {
        String VIVO_SYS_VERSION = getSystemProperty("ro.vivo.os.version");
        return !TextUtils.isEmpty(VIVO_SYS_VERSION);
    }

    public static boolean isNubia() {
        final String manufacturer = Build.MANUFACTURER;
        final String fingerPrint = Build.FINGERPRINT;
        // As in isCoolpad, either field alone can match, and each accepts either of two
        // substrings.
        return !TextUtils.isEmpty(manufacturer) && (manufacturer.toLowerCase().contains("nubia") || manufacturer.toLowerCase().contains("zte"))
                || !TextUtils.isEmpty(fingerPrint) && (fingerPrint.toLowerCase().contains("nubia") || fingerPrint.toLowerCase().contains("zte"));
    }

    public static double getEmuiVersion() {
        // Falls back to 4.0 when the property is null (the NullPointerException is caught) or
        // cannot be parsed. The text after the first underscore is parsed, e.g. "X_3.1" gives 3.1;
        // with no underscore indexOf is -1, so the whole string is parsed.
        double EmuiVersion = 4.0;
        try {
            final String version = getSystemProperty("ro.build.version.emui");
            EmuiVersion = Double.parseDouble(version.substring(version.indexOf("_") + 1));
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }
        return EmuiVersion;
    }

    public static int getMiuiVersion() {
        final String version = getSystemProperty("ro.miui.ui.version.name");
        if (version != null) {
            try {
                // Drops the first character, e.g. "V10" gives 10; an empty string or a non-numeric
                // rest is caught and ends in -1, as does a null property.
                return Integer.parseInt(version.substring(1));
            } catch (Exception e) {
                Logger.logStackTrace(e);
            }

        }
        return -1;
    }

    /**
     * read system property
     */
    public static String getSystemProperty(final String property) {
        BufferedReader reader = null;
        try {
            // Runs getprop with the name appended and keeps only the first output line; an
            // IOException yields null.
            Process process = Runtime.getRuntime().exec("getprop " + property);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            String value = reader.readLine();
            // Closing here and again in finally is harmless, because a second BufferedReader.close
            // does nothing.
            reader.close();
            return value;
        } catch (IOException e) {
            Logger.logStackTrace(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Logger.logStackTrace(e);
                }
            }
        }
        return null;
    }
}
