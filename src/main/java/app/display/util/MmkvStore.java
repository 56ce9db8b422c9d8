/*
 * Wraps MMKV.defaultMMKV() in static typed getters and setters that AppPrefs and RemoteConfig call
 * with their own keys. Each call fetches the default instance again, so the MMKV library has to be
 * initialised before the first call.
 */
package app.display.util;

import com.tencent.mmkv.MMKV;

/**
 * Typed reads and writes on the default MMKV store; a key never written gives the default.
 */
public abstract class MmkvStore {

    public static boolean getBoolean(String key, boolean defaultValue) {
        return MMKV.defaultMMKV().decodeBool(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        MMKV.defaultMMKV().encode(key, value);
    }

    public static int getInt(String key, int defaultValue) {
        return MMKV.defaultMMKV().decodeInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        MMKV.defaultMMKV().encode(key, value);
    }

    public static long getLong(String key, long defaultValue) {
        return MMKV.defaultMMKV().decodeLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        MMKV.defaultMMKV().encode(key, value);
    }

    /**
     * With a null default this returns null for a key never written, which RemoteConfig uses to
     * tell a missing key from an empty one.
     */
    public static String getString(String key, String defaultValue) {
        return MMKV.defaultMMKV().decodeString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        MMKV.defaultMMKV().encode(key, value);
    }
}
