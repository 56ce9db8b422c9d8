package app.watch;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melsabex.assistant.mvcs.aidl.Task;

import app.dispatch.TaskDispatcher;

/**
 * Hands tasks posted from other threads to the dispatcher on the handler's looper, after the
 * task's time in milliseconds.
 */
public class TaskHandler extends Handler {

    private final TaskDispatcher dispatcher;

    private final int what;

    public TaskHandler(TaskDispatcher dispatcher, Looper looper, int what) {
        super(looper);
        this.dispatcher = dispatcher;
        this.what = what;
    }

    public void enqueue(Task task) {
        sendMessageDelayed(obtainMessage(what, task), Math.max(0L, task.getTime()));
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == what && msg.obj instanceof Task) {
            dispatcher.dispatchTask((Task) msg.obj);
        }
    }
}
