package app.updater;

import android.os.Handler;
import android.os.Looper;

/**
 * Moves work to the main thread.
 */
public class ThreadHelper {

    private static volatile ThreadHelper instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private ThreadHelper() {
    }

    public static ThreadHelper getInstance() {
        if (instance == null) {
            synchronized (ThreadHelper.class) {
                if (instance == null) {
                    instance = new ThreadHelper();
                }
            }
        }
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
