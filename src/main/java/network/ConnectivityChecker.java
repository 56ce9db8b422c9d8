package network;

import android.content.Context;

import app.updater.NetworkUtils;

/**
 * Tells whether the device is online.
 */
public class ConnectivityChecker {

    public interface ConnectivityListener {
        /**
         * @param loaded whether a network is connected
         */
        void onResult(boolean loaded);
    }

    private Context context;

    public ConnectivityChecker attach(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }

    /**
     * Reports the current state to the listener at once.
     */
    public void check(ConnectivityListener listener) {
        listener.onResult(NetworkUtils.getNetworkType(context) != NetworkUtils.NetworkType.TYPE_NONE);
    }
}
