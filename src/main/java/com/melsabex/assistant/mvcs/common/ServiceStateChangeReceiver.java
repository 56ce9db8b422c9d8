/*
 * Restarts the service named by ServiceHolder, using its stored context, whenever the
 * server-killed broadcast arrives. Every received action is logged with the receiving thread, and
 * any other action does nothing more.
 */
package com.melsabex.assistant.mvcs.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.bitmap.effect.Logger;

public class ServiceStateChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logLine("Receive action=[" + intent.getAction() + "] thread = [" + Thread.currentThread() + "]");
        if (intent.getAction().equals("com.melsabex.assistant.mvcs.server.killed")) {
            TService.restart(ServiceHolder.getInstance().getContext(), ServiceHolder.getInstance().getServiceClass());
        }
    }
}
