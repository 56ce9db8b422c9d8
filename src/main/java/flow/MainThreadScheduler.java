package flow;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs flow steps on the main thread, for dialogs and toasts. Each step is posted, so it runs after
 * the code that handed it over has returned.
 */
public final class MainThreadScheduler implements Executor {

    private static final MainThreadScheduler instance = new MainThreadScheduler();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private MainThreadScheduler() {
    }

    public static MainThreadScheduler get() {
        return instance;
    }

    @Override
    public void execute(Runnable task) {
        handler.post(task);
    }
}
