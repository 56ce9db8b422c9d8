/*
 * Bridges app-side tasks with a bound remote service: tasks passed to sendToRemote go to the
 * service once connected and otherwise wait in a pending list, which is flushed when the
 * connection comes up. Tasks arriving locally through post or dispatchTask go to registered
 * watchers, chosen by comparing each watcher's level with the task's kind according to the task's
 * flags, or by key. connectionState starts at 1, becomes 2 once bindService accepts the bind and 3
 * on connection, and returns to 1 on disconnect; bindRemoteService only acts in state 1.
 */
package app.dispatch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.melsabex.assistant.mvcs.aidl.Task;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.aidl.IRemoteCallFromClient;
import app.aidl.IRemoteCallFromService;

import app.bitmap.effect.Logger;
import app.support.ServiceChecker;

import app.watch.ServiceConfig;
import app.watch.TaskHandler;
import app.watch.TaskWatcher;

import app.task.ItemInfo;

public class TaskDispatcher {

    private static final byte[] LOCK = new byte[1];

    private static volatile TaskDispatcher instance;
    /**
     * Tasks awaiting a connection; every access is synchronized on the list itself.
     */
    private volatile List<Task> pendingTasks = new LinkedList<Task>();
    private volatile int connectionState = 1;
    private volatile IRemoteCallFromClient remoteService;
    private ReadyCallback readyCallback;

    private IRemoteCallFromService localStub;

    private ServiceConfig config;
    private TaskHandler handler;
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName component, IBinder binder) {

            Logger.logLine("TViewWatcher ->onServiceConnected()");

            remoteService = IRemoteCallFromClient.RemoteCallFromClientStub.asInterface(binder);

            Logger.logLine("TViewWatcher ->serviceCalls=" + remoteService);

            try {
                if (remoteService != null) {
                    // The state is set to 3 before registering the callback and flushing, so the
                    // sendToRemote calls made by the flush see a bound state and send instead of
                    // queueing again.
                    connectionState = 3;
                    remoteService.registerCallback(localStub);
                    flushPendingTasks();

                    if (readyCallback != null) {
                        // The ready callback runs only after the pending tasks have been offered
                        // to the service.
                        readyCallback.onReady();
                    }
                }
            } catch (Exception e) {
                Logger.logStackTrace(e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.logLine("TViewWatcher ->onServiceDisconnected()");
            if (remoteService != null) {
                try {
                    remoteService.unregisterCallback(localStub);
                } catch (RemoteException e) {
                    Logger.logStackTrace(e);
                }
                // Clearing the binder here and resetting to state 1 below lets the next
                // bindRemoteService bind again.
                remoteService = null;
            }

            connectionState = 1;
        }
    };
    /**
     * Watchers by key, held weakly so a registration does not keep a watcher alive; cleared
     * references are skipped during dispatch.
     */
    private Map<String, WeakReference<TaskWatcher>> watchers = new ConcurrentHashMap<String, WeakReference<TaskWatcher>>();

    private TaskDispatcher(ServiceConfig config) {
        this.config = config;
        localStub = new LocalTaskStub(config.getContext());
        handler = new TaskHandler(this, Looper.getMainLooper(), 10);
        if (config.isAutoBind()) {
            bindRemoteService();
        }
    }

    /**
     * The config is used only by the first call; later calls return the existing dispatcher and
     * ignore it.
     */
    public static TaskDispatcher getInstance(ServiceConfig config) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new TaskDispatcher(config);
                }
            }
        }
        return instance;
    }

    private void flushPendingTasks() {
        // Copies under the lock so the remote sends run without holding it; sendToRemote takes the
        // same lock when it queues a task.
        List<Task> copy = null;
        synchronized (pendingTasks) {
            if (pendingTasks.size() > 0) {
                copy = new LinkedList<Task>();
                copy.addAll(pendingTasks);
            }
        }
        if (copy != null) {
            Logger.logLine("handle pending remote: count " + copy.size());
            // Walks from the end, newest first; a task the remote accepted leaves the pending list.
            for (int i = copy.size() - 1; i >= 0; i--) {
                if (sendToRemote(copy.get(i))) {
                    synchronized (pendingTasks) {
                        pendingTasks.remove(copy.get(i));
                    }
                }
            }
        }
    }

    private void addPendingTask(Task task) {
        synchronized (pendingTasks) {
            pendingTasks.add(task);
            Logger.logLine("pending remote: what " + task.getIndex());
        }
    }

    public boolean bindRemoteService() {
        // Acts only when no service is attached and no bind is under way; otherwise it just
        // reports the current state.
        if (remoteService == null && 1 == connectionState) {

            try {
                if (!TextUtils.isEmpty(config.getServiceAction())) {
                    Intent intent = new Intent(config.getServiceAction());
                    intent.setPackage(config.getContext().getPackageName());
                    if (!ServiceChecker.isServiceRunning(config.getContext(), config.getServiceName())) {
                        config.getContext().startService(intent);
                    }

                    // Only an accepted bind moves the state to 2; a refused bind, an empty action
                    // or an exception leaves it at 1, so the method returns false and the caller
                    // queues the task.
                    if (config.getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                        connectionState = 2;
                    }
                } else {
                    Logger.logPair("MVCS", "try start a empty service " + "action name is not allowed!!!");
                }
            } catch (Exception e) {
                Logger.logPair("MVCS", e.getMessage());
            }
        }

        // Example: a first call whose bind is accepted returns true with remoteService still null,
        // so sendToRemote queues the task until onServiceConnected flushes it.
        return 1 != connectionState;
    }

    public void dispatchTask(Task task) {

        if (task == null) {
            return;
        }

        // An item that intercepts the task stops delivery, though the task is still recycled
        // below; otherwise the item is told of the dispatch first.
        ItemInfo item = task.getItem();
        if (item == null || !item.intercept(task)) {
            if (item != null) {
                item.onDispatch(task);
            }
            // For flags 16, 17, 0x100, 0x101, 1 and 0x111 the running watchers are tried in the
            // map's iteration order, which ConcurrentHashMap leaves unspecified, and the first
            // whose handleTask returns true ends the loop.
            switch (task.getFlags()) {
                // Level must exceed kind: a task of kind 10 reaches only watchers of level 11 or
                // more.
                case 16:
                    for (WeakReference<TaskWatcher> c : watchers.values()) {
                        TaskWatcher w = c.get();
                        if (w != null && w.isRunning() && w.getLevel() > task.getKind() && w.handleTask(task)) {
                            break;
                        }
                    }

                    break;
                // Level must be at least kind, so with kind 10 a level-10 watcher qualifies.
                case 17:
                    for (WeakReference<TaskWatcher> c : watchers.values()) {
                        TaskWatcher w = c.get();
                        if (w != null && w.isRunning() && w.getLevel() >= task.getKind() && w.handleTask(task)) {
                            break;
                        }
                    }

                    break;
                // Level must be below kind.
                case 0x100:
                    for (WeakReference<TaskWatcher> c : watchers.values()) {
                        TaskWatcher w = c.get();
                        if (w != null && w.isRunning() && w.getLevel() < task.getKind() && w.handleTask(task)) {
                            break;
                        }
                    }

                    break;
                // Level must be at most kind.
                case 0x101:
                    for (WeakReference<TaskWatcher> c : watchers.values()) {
                        TaskWatcher w = c.get();
                        if (w != null && w.isRunning() && w.getLevel() <= task.getKind() && w.handleTask(task)) {
                            break;
                        }
                    }
                    break;
                // This flag delivers to no watcher.
                case 0x110:
                    break;
                // Level must equal kind.
                case 1:
                case 0x111:
                    for (WeakReference<TaskWatcher> c : watchers.values()) {
                        TaskWatcher w = c.get();
                        if (w != null && w.isRunning() && w.getLevel() == task.getKind() && w.handleTask(task)) {
                            break;
                        }
                    }
                    break;
                default:
                    // deliver to the watcher registered under the task's key
                    String key = task.getKey();
                    // A null or blank key delivers to nobody; the handleTask result is not used on
                    // this path.
                    if (key != null && key.trim().length() > 0) {
                        WeakReference<TaskWatcher> c = watchers.get(key);
                        if (c != null) {
                            TaskWatcher w = c.get();
                            if (w != null && w.isRunning()) {
                                w.handleTask(task);
                            }
                        }
                    }
                    break;
            }
        }

        // Reached on every path after the null check, intercepted tasks included, so the task must
        // not be used after dispatch.
        task.setPooled(true);
        task.recycle();
    }

    public void post(Task task) {
        // On the main thread the task is dispatched at once; from other threads it is handed to
        // the handler built on the main looper.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            this.dispatchTask(task);
        } else {
            this.handler.enqueue(task);
        }
    }

    public void addWatcher(TaskWatcher watcher) {
        if (watcher != null && watcher.getKey() != null) {
            // A watcher with the same key replaces the earlier one; watchers without a key are not
            // registered.
            watchers.put(watcher.getKey(), new WeakReference<TaskWatcher>(watcher));
        }
    }

    public boolean sendToRemote(Task task) {
        boolean ret = false;
        // Returns true only when addTask succeeded, after which the task is recycled. When no
        // service is attached yet, the task is queued for the next flush; when addTask throws, the
        // failure is logged and the task is neither recycled nor queued.
        if (bindRemoteService()) {
            if (remoteService != null) {
                try {
                    Logger.logLine(String.format("####=======2Task[ActionName=%1$s,What=%2$d]send to execute", task.getScope(), task.getIndex()));
                    remoteService.addTask(task);
                    task.setPooled(true);
                    task.recycle();
                    ret = true;
                } catch (Exception e) {
                    Logger.logStackTrace(e);
                }
            } else {
                addPendingTask(task);
            }
        } else {
            addPendingTask(task);
        }
        return ret;
    }

    public void setReadyCallback(ReadyCallback callback) {
        this.readyCallback = callback;
    }

    public void removeWatcher(TaskWatcher watcher) {
        if (watcher != null && watcher.getKey() != null) {
            // Removes whatever is registered under the watcher's key, even if it is a different
            // watcher with the same key.
            watchers.remove(watcher.getKey());
        }
    }

    /**
     * Interface definition for a callback to be invoked when a dispatcher is
     * ready.
     */
    public interface ReadyCallback {

        /**
         * Called when the dispatcher is ready.
         */
        void onReady();
    }
}
