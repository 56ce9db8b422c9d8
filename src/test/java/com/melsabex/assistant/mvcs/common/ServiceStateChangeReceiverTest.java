package com.melsabex.assistant.mvcs.common;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The manifest's receiver for the "server killed" broadcast. */
@RunWith(RobolectricTestRunner.class)
public class ServiceStateChangeReceiverTest {

    /** A service on the mvcs base. */
    public static class HostService extends TService {
        @Override
        public void initialize() {
        }
    }

    @Test
    public void serverKilledRestartsTheLastMvcsService() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(HostService.class).create().destroy();
        assertNull(shadowOf(app).getNextStartedService());
        app.sendBroadcast(new Intent("com.melsabex.assistant.mvcs.server.killed").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(HostService.class.getName(), restart.getComponent().getClassName());
    }
}
