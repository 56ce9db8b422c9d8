package action;

import android.os.Handler;
import android.os.Looper;

import com.melsabex.assistant.mvcs.aidl.Task;

import app.dispatch.BaseAction;
import app.dispatch.TaskDispatcher;
import app.watch.ServiceConfig;

/**
 * Action handled in this process: its task goes to the watching screens (through
 * {@link TaskDispatcher#post}) once the task's time in milliseconds has passed. The task keeps
 * the index, flags, kind, key and args the sender gave it.
 */
public class LocalActionHandler extends BaseAction {

    /**
     * Scopes the screens wait for; each is registered as a plain local action.
     */
    public static final String[] SCREEN_SCOPES = {
            "BrowsingRefreshAction", "RootPermissionCheck", "BackKeyRefreshState", "RootApkInfo"
    };

    private final String name;

    public LocalActionHandler(String name) {
        this.name = name;
    }

    @Override
    public String getActionName() {
        return name;
    }

    @Override
    public Task createTask(int type) {
        return Task.obtain(type);
    }

    @Override
    public void handle(Task task) {
        postToWatchers(task);
    }

    /**
     * Posts the task now, or on the main thread after its time if that is above zero.
     */
    protected void postToWatchers(final Task task) {
        long delay = task.getTime();
        if (delay > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    getDispatcher().post(task);
                }
            }, delay);
        } else {
            getDispatcher().post(task);
        }
    }

    protected static TaskDispatcher getDispatcher() {
        return TaskDispatcher.getInstance(ServiceConfig.getInstance());
    }
}
