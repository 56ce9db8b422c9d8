package com.melsabex.assistant.mvcs.common;

import android.content.Context;

/**
 * The service the mvcs layer runs in: the last {@link TService} created in this process.
 */
public class ServiceHolder {

    private static final ServiceHolder INSTANCE = new ServiceHolder();

    private ServiceHolder() {
    }

    public static ServiceHolder getInstance() {
        return INSTANCE;
    }

    /**
     * The application context, or null while no TService has been created.
     */
    public Context getContext() {
        TService service = TService.instance;
        return service == null ? null : service.getApplicationContext();
    }

    /**
     * The class of that service, or null while none has been created.
     */
    public Class<? extends TService> getServiceClass() {
        TService service = TService.instance;
        return service == null ? null : service.getClass();
    }
}
