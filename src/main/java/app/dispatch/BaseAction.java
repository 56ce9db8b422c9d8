/*
 * Base for actions that keep one current Task: bindTask replaces it with one from createTask, the
 * setters and configure write onto it, and execute passes it to handle.
 */
package app.dispatch;

import com.melsabex.assistant.mvcs.aidl.Task;

public abstract class BaseAction implements Action {
    private Task task;

    protected BaseAction() {
    }

    private Task getTask() {
        // Any setter or execute before a successful bindTask, or after createTask returned null,
        // fails here.
        if (task == null)
            throw new NullPointerException("method IAction.getTask() should be not return null");
        return task;
    }

    @Override
    public void setLabel(String label) {
        getTask().setKey(label);
    }

    /**
     * Binds a fresh task and overwrites its scope with the builder name. Notify goes to cancelled
     * and cancellable to sticky.
     */
    @Override
    public void configure(Builder builder) {
        bindTask(builder.type);
        getTask().setScope(builder.name);
        getTask().setFlags(builder.flags);
        getTask().setTime(builder.delay);
        getTask().setKind(builder.kind);
        getTask().setKey(builder.label);
        getTask().setArgs(builder.args);
        // Extras are merged into the task's bundle with putAll, so existing keys that are absent
        // from extras stay.
        getTask().getBundle(true).putAll(builder.extras);
        getTask().setSticky(builder.cancellable);
        getTask().setCancelled(builder.notify);
        getTask().setExtra(builder.tag);
    }

    @Override
    public void execute() {
        handle(getTask());
    }

    @Override
    public void bindTask(int type) {
        // A null from createTask is stored as is, and every later setter or execute throws until
        // the next bind.
        task = createTask(type);
        if (task != null) {
            task.setScope(getActionName());
        }
    }

    @Override
    public void setDelay(long delay) {
        getTask().setTime(delay);
    }

    @Override
    public void setKind(int kind) {
        getTask().setKind(kind);
    }

    @Override
    public void setFlags(int flags) {
        getTask().setFlags(flags);
    }

    @Override
    public void setArgs(Object... args) {
        getTask().setArgs(args);
    }

    /**
     * Builds the task for the given type; the result becomes the current task.
     */
    public abstract Task createTask(int type);
}
