/*
 * Lazily created process-wide singleton that hands tasks to one executor and holds a host
 * reference set by the service. The executor starts as soon as the instance is built, and stop()
 * and start() then toggle it. dispatch() logs each task's scope and index before submitting it.
 */
package com.melsabex.assistant.mvcs.common;

import com.melsabex.assistant.mvcs.aidl.Task;

import app.bitmap.effect.Logger;

import framework.TaskExecutor;

/**
 * 任务分发类.
 */
public class TaskDispatcher {

    public interface TaskHost {
    }

    /**
     * The field is volatile so that the double-checked locking in getInstance() never publishes a
     * partly built instance to another thread.
     */
    private static volatile TaskDispatcher instance;
    private TaskExecutor executor;
    private TaskHost host;

    private TaskDispatcher() {
        executor = new TaskExecutor();
        start();
    }

    public static TaskDispatcher getInstance() {
        if (instance == null) {
            synchronized (TaskDispatcher.class) {
                // The second check inside the lock stops two racing threads from each building an
                // instance.
                if (instance == null) {
                    instance = new TaskDispatcher();
                }
            }
        }
        return instance;
    }

    public void dispatch(Task task) {
        Logger.logLine(String.format("####=======4Task[ActionName=%1$s,What=%2$d]send to execute",
                task.getScope(), task.getIndex()));
        this.executor.submit(task);
    }

    public void setHost(TaskHost host) {
        this.host = host;
    }

    public void stop() {
        this.executor.stop();
    }

    public void start() {
        this.executor.start();
    }

}
