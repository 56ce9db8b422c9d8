/*
 * One shared Executor hands every flow step it receives to a cached pool of daemon threads, so the
 * step runs off the calling thread.
 */
package flow;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs flow steps on background threads, for network and file work.
 */
public final class IoScheduler implements Executor {

    private static final IoScheduler INSTANCE = new IoScheduler();

    /**
     * Idle threads are reused and new ones made only when all are busy; daemon threads never keep
     * the process alive.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "updater-io");
        thread.setDaemon(true);
        return thread;
    });

    private IoScheduler() {
    }

    public static IoScheduler get() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable task) {
        pool.execute(task);
    }
}
