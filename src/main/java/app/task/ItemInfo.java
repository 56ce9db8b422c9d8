package app.task;

import com.melsabex.assistant.mvcs.aidl.Task;

/**
 * Item attached to a task; it sees the task before the watchers do and may keep it from them.
 */
public interface ItemInfo {

    /**
     * @return true to keep the task from every watcher
     */
    boolean intercept(Task task);

    /**
     * Called before the task goes to the watchers.
     */
    void onDispatch(Task task);
}
