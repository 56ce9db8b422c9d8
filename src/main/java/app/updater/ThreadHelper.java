package app.updater;

import android.os.Handler;
import android.os.Looper;

/**
 * Moves work to the main thread.
 */
public class ThreadHelper {

    private static final ThreadHelper instance = new ThreadHelper();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private ThreadHelper() {
    }

    public static ThreadHelper getInstance() {
        return instance;
    }

    /**
     * Runs the task at once on the main thread, else posts it there.
     */
    public void runOnMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }
}
