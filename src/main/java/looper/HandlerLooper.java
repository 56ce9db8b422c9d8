package looper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs work later on the main thread.
 */
public class HandlerLooper {

    private static final HandlerLooper instance = new HandlerLooper();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static HandlerLooper getInstance() {
        return instance;
    }

    /**
     * @param what        the message code the work is posted under
     * @param delayMillis delay before it runs
     */
    public void postDelayed(int what, long delayMillis, Runnable runnable) {
        Message message = Message.obtain(handler, runnable);
        message.what = what;
        handler.sendMessageDelayed(message, delayMillis);
    }
}
