package app.client;

import android.content.Context;

/**
 * Names the client process that talks to the task service.
 */
public abstract class ClientIdentity {

    /**
     * @return the package name and the process id, e.g. "com.example:1234"
     */
    public static String get(Context context) {
        return context.getPackageName() + ":" + android.os.Process.myPid();
    }
}
