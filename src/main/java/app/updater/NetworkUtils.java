package app.updater;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Tells which kind of network the device is on.
 */
public class NetworkUtils {

    public enum NetworkType {
        /** No connected network. */
        TYPE_NONE,
        /** Connected, but neither Wi-Fi nor mobile data. */
        TYPE_UNKNOWN,
        TYPE_WIFI,
        /** Mobile data over 5G (NR). */
        TYPE_5G,
        /** Mobile data over an older generation. */
        TYPE_MOBILE
    }

    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.TYPE_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.TYPE_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return info.getSubtype() == TelephonyManager.NETWORK_TYPE_NR
                        ? NetworkType.TYPE_5G : NetworkType.TYPE_MOBILE;
            default:
                return NetworkType.TYPE_UNKNOWN;
        }
    }
}
