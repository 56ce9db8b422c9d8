package framework;

import android.os.RemoteCallbackList;

import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.TaskDispatcher;

import app.aidl.IRemoteCallFromClient;
import app.aidl.IRemoteCallFromService;

/**
 * The binder a TService hands its clients: they register their callbacks in the service's list
 * and send tasks, which go to the service's {@link TaskDispatcher}.
 */
public class CallbackBinder extends IRemoteCallFromClient.RemoteCallFromClientStub {

    private final RemoteCallbackList callbacks;

    public CallbackBinder(RemoteCallbackList callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void registerCallback(IRemoteCallFromService callback) {
        if (callback != null) {
            callbacks.register(callback);
        }
    }

    @Override
    public void unregisterCallback(IRemoteCallFromService callback) {
        if (callback != null) {
            callbacks.unregister(callback);
        }
    }

    @Override
    public void addTask(Task task) {
        if (task != null) {
            TaskDispatcher.getInstance().dispatch(task);
        }
    }

    /**
     * Tasks are handed on as they arrive, so none is held here to check or remove.
     */
    @Override
    public boolean checkTask(Task task) {
        return false;
    }

    @Override
    public void removeTask(Task task) {
    }
}
