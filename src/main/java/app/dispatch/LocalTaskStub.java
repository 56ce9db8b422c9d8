/*
 * Receives task updates from the remote service and routes each to the action registered under the
 * task's scope.
 */
package app.dispatch;

import android.content.Context;

import com.melsabex.assistant.mvcs.aidl.Task;

import app.aidl.IRemoteCallFromService;

import app.client.ClientIdentity;
import app.task.ResultAction;

public class LocalTaskStub extends IRemoteCallFromService.RemoteCallFromServiceStub {
    private Context context;

    public LocalTaskStub(Context context) {
        this.context = context;
    }

    @Override
    public void onTaskUpdate(Task task) {
        // The cast assumes the action under that scope is a ResultAction; a scope with no
        // registered action is ignored.
        ResultAction target = (ResultAction) ActionManager.getInstance().getAction(task.getScope());
        if (target != null) {
            target.onResult(task);
        }
    }

    @Override
    public String getMessage() {
        return ClientIdentity.get(context);
    }
}
