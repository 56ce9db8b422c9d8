package app.display.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zalnolia.screenshot.domain.GsonHelper;
import com.zalnolia.screenshot.domain.updater.VersionUpdate;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * The remote key-value config. The config action's handler stores the fetched values with update;
 * they are kept in MMKV (under "rc_" + key), so the last values stay until the next fetch.
 */
public abstract class RemoteConfig {

    private static final String PREFIX = "rc_";

    /**
     * Stores every entry of the fetched config. Text is kept as it is; any other value (a number,
     * an object such as the version record) as its JSON, and null as "".
     */
    public static void update(Map<String, ?> values) {
        if (values == null) {
            return;
        }
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            Object value = entry.getValue();
            String text;
            if (value == null) {
                text = "";
            } else if (value instanceof String) {
                text = (String) value;
            } else {
                text = new Gson().toJson(value);
            }
            MmkvStore.putString(PREFIX + entry.getKey(), text);
        }
    }

    /**
     * Reads a config value. With a class or a type the stored JSON is parsed into it (class first),
     * otherwise the text is returned.
     *
     * @param defaultValue   returned for a missing key or a value that can't be parsed
     * @param emptyAsDefault whether an empty value also gives defaultValue
     */
    public static Object getRemoteValue(String key, Object defaultValue, Class classType, Type type,
                                        boolean emptyAsDefault) {
        String value = MmkvStore.getString(PREFIX + key, null);
        if (value == null || (emptyAsDefault && TextUtils.isEmpty(value))) {
            return defaultValue;
        }
        if (classType == null && type == null) {
            return value;
        }
        Object result = classType != null ? GsonHelper.getInstance().fromJsonClass(value, classType)
                : GsonHelper.getInstance().fromJsonType(value, type);
        return result != null ? result : defaultValue;
    }

    private static String getString(String key) {
        return (String) getRemoteValue(key, "", null, null, true);
    }

    /**
     * "X,Y": hours before the rating prompt is offered again.
     */
    public static String getTimingSettings() {
        return getString("timing_settings");
    }

    public static String getTermsUrl() {
        return getString("terms_url");
    }

    public static String getShareUrl() {
        return getString("share_url");
    }

    public static String getAgreementUrl() {
        return getString("agreement_url");
    }

    /**
     * The promo message, "id&text".
     */
    public static String getMessage() {
        return getString("message");
    }

    /**
     * The newest version record, or null when there is none.
     */
    public static VersionUpdate getVersionUpdate() {
        return (VersionUpdate) getRemoteValue("version_update", null, VersionUpdate.class, null, true);
    }

    public static String getGdtAppId() {
        return getString("gdt_app_id");
    }

    public static String getSplashAdId() {
        return getString("splash_ad_id");
    }

    public static String getBannerAdId() {
        return getString("banner_ad_id");
    }
}
