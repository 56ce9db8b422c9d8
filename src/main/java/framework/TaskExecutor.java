package framework;

import com.melsabex.assistant.mvcs.aidl.Task;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import app.bitmap.effect.Logger;
import app.dispatch.TaskDispatcher;
import app.watch.ServiceConfig;

/**
 * Runs submitted tasks in order on one worker thread: each is posted to the watchers of this
 * process. Tasks submitted while stopped wait until the next start.
 */
public class TaskExecutor {

    private final BlockingQueue<Task> queue = new LinkedBlockingQueue<Task>();
    private Thread worker;

    public void submit(Task task) {
        queue.offer(task);
    }

    public synchronized void start() {
        if (worker != null) {
            return;
        }
        worker = new Thread("mvcs-task-executor") {
            @Override
            public void run() {
                try {
                    while (!isInterrupted()) {
                        TaskDispatcher.getInstance(ServiceConfig.getInstance()).post(queue.take());
                    }
                } catch (InterruptedException e) {
                    Logger.logLine("TaskExecutor stopped");
                }
            }
        };
        worker.start();
    }

    public synchronized void stop() {
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
    }
}
