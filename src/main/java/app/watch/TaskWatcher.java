package app.watch;

import com.melsabex.assistant.mvcs.aidl.Task;

/**
 * Receiver of the tasks that {@link app.dispatch.TaskDispatcher} delivers. The dispatcher keys
 * watchers by getKey and compares getLevel with a task's kind.
 */
public interface TaskWatcher {

    int getLevel();

    String getKey();

    boolean isRunning();

    /**
     * @return true when the task is consumed, which stops delivery to further watchers
     */
    boolean handleTask(Task task);
}
