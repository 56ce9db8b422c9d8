package app.task;

import com.melsabex.assistant.mvcs.aidl.Task;

import app.dispatch.Action;

/**
 * An action that also takes the result of its task back from the service.
 */
public interface ResultAction extends Action {

    void onResult(Task task);
}
