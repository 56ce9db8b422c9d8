package startup;

import android.text.TextUtils;

import com.zalnolia.screenshot.application.MyApplication;

/**
 * Runs the application start: the callback initialises only in the main process (the one named
 * after the package), not in the app's other processes.
 */
public class StartupManager {

    private static final StartupManager instance = new StartupManager();

    private StartupCallback callback;

    private StartupManager() {
    }

    public static StartupManager getInstance() {
        return instance;
    }

    public void setCallback(StartupCallback callback) {
        this.callback = callback;
    }

    public void start() {
        if (callback != null && isMainProcess()) {
            callback.onInitialize();
        }
    }

    /**
     * An unknown process name counts as the main process.
     */
    private boolean isMainProcess() {
        MyApplication application = MyApplication.getInstance();
        if (application == null) {
            return true;
        }
        String process = application.getCurrentProcessName();
        return TextUtils.isEmpty(process) || process.equals(application.getPackageName());
    }
}
