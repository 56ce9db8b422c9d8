/*
 * Abstract service that, when created, makes itself host of the shared task dispatcher, starts
 * that dispatcher, stores itself in a static field and then runs the subclass's initialize().
 * Binding clients receive a binder wrapping a remote callback list, and the list is logged
 * whenever a registered callback's process dies. onDestroy clears the host and stops the
 * dispatcher. onStartCommand asks the system to recreate the service after it is killed.
 */
package com.melsabex.assistant.mvcs.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteCallbackList;

import app.bitmap.effect.Logger;

import framework.CallbackBinder;

/**
 * 所有Service的基类。
 */
public abstract class TService extends Service implements TaskDispatcher.TaskHost {
    public final RemoteCallbackList callbacks = new RemoteCallbackList() {
        @Override
        public void onCallbackDied(IInterface iInterface) {
            Logger.logLine(callbacks.toString());
            super.onCallbackDied(iInterface);
        }
    };
    static TService instance;
    private TaskDispatcher dispatcher = TaskDispatcher.getInstance();

    @Override
    public IBinder onBind(Intent intent) {
        return new CallbackBinder(callbacks);
    }

    /**
     * Starts serviceClass again; does nothing while either argument is null.
     */
    public static void restart(Context context, Class<? extends Service> serviceClass) {
        if (context != null && serviceClass != null) {
            context.startService(new Intent(context, serviceClass));
        }
    }

    /**初始化资源资源。*/
    public abstract void initialize();

    @Override
    public void onCreate() {
        dispatcher.setHost(this);
        dispatcher.start();
        // The static field is set before initialize() runs, so code reached from initialize() can
        // already find this service through it.
        instance = this;
        initialize();
        Logger.logLine("TService-->oncreate()");
    }

    @Override
    public void onDestroy() {
        // The dispatcher is a shared singleton, so after stop() it stays stopped for every caller
        // until the next onCreate starts it.
        dispatcher.setHost(null);
        dispatcher.stop();
        Logger.logLine("TService onDestroy method called");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY, a killed service is recreated and this method may then be called with
        // a null intent.
        return Service.START_STICKY;
    }
}
