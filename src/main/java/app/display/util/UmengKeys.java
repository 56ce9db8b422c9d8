package app.display.util;

/**
 * Umeng keys: the app key given to UMConfigure, and the name of the action that fetches the
 * remote config (its handler stores the values in RemoteConfig).
 */
public abstract class UmengKeys {

    public static String appKey = "UMENG_APP_KEY";

    public static String actionKey = "action_online_config";
}
