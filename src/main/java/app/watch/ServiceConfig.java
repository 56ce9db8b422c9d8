package app.watch;

import android.content.Context;

import com.zalnolia.screenshot.application.MyApplication;

/**
 * Settings for {@link app.dispatch.TaskDispatcher}: the context and the service to bind. The app
 * has no bound service, so it names none and nothing binds automatically; tasks stay local.
 */
public class ServiceConfig {

    private static final ServiceConfig INSTANCE = new ServiceConfig();

    private ServiceConfig() {
    }

    public static ServiceConfig getInstance() {
        return INSTANCE;
    }

    /**
     * The running application.
     */
    public Context getContext() {
        return MyApplication.getInstance();
    }

    public String getServiceAction() {
        return null;
    }

    public String getServiceName() {
        return null;
    }

    public boolean isAutoBind() {
        return false;
    }
}
