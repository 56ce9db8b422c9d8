/*
 * Runs TService subclasses under Robolectric against the mvcs broadcast receiver and task
 * dispatcher. One test expects a service that was created and destroyed to be restarted by intent
 * when the server-killed broadcast arrives. The other expects a task dispatched before the service
 * is destroyed and recreated, and another dispatched after, to each reach a registered watcher, in
 * order.
 */
package com.melsabex.assistant.mvcs.common;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.melsabex.assistant.mvcs.aidl.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.watch.ServiceConfig;
import app.watch.TaskWatcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The manifest's receiver for the "server killed" broadcast. */
@RunWith(RobolectricTestRunner.class)
public class ServiceStateChangeReceiverTest {

    /** A service on the mvcs base. */
    public static class HostService extends TService {
        /**
         * Empty, so whatever the tests see comes from TService itself.
         */
        @Override
        public void initialize() {
        }
    }

    @Test
    public void serverKilledRestartsTheLastMvcsService() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(HostService.class).create().destroy();
        // Creating and destroying the service starts no other service, so an intent seen later
        // comes from the broadcast.
        assertNull(shadowOf(app).getNextStartedService());
        // Setting the package restricts delivery to this app's receivers; idling the main looper
        // then delivers the broadcast.
        app.sendBroadcast(new Intent("com.melsabex.assistant.mvcs.server.killed").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(HostService.class.getName(), restart.getComponent().getClassName());
    }

    /** The system destroys the running service and later creates it again: tasks still run. */
    @Test
    public void aRecreatedServiceRunsDispatchedTasks() throws Exception {
        final List<Integer> handled = new ArrayList<>();
        TaskWatcher watcher = new TaskWatcher() {
            public int getLevel() { return 0; }
            public String getKey() { return "recreated"; }
            public boolean isRunning() { return true; }
            // ArrayList.add always returns true, so every task reaching the watcher counts as
            // handled and records its index.
            public boolean handleTask(Task task) { return handled.add(task.getIndex()); }
        };
        app.dispatch.TaskDispatcher.getInstance(ServiceConfig.getInstance()).addWatcher(watcher);
        ServiceController<HostService> service = Robolectric.buildService(HostService.class).create();
        for (int round = 1; round <= 2; round++) {
            if (round == 2) {
                service.destroy();
                service = Robolectric.buildService(HostService.class).create();
            }
            Task task = new Task(round);
            task.setFlags(0);
            task.setKey("recreated");
            TaskDispatcher.getInstance().dispatch(task);
            // Waits up to 300 rounds of 10 ms of real time, idling the main looper each round, for
            // this round's task; if the task never arrives, the final assertion fails.
            for (int i = 0; i < 300 && handled.size() < round; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        service.destroy();
        assertEquals(Arrays.asList(1, 2), handled);
    }
}
