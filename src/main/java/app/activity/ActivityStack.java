package app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalnolia.screenshot.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities, oldest first (each registers in onCreate and unregisters in
 * onDestroy), and the one way screens are opened.
 */
public class ActivityStack {

    private static final ActivityStack instance = new ActivityStack();

    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return instance;
    }

    public synchronized void register(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    public synchronized void unregister(Activity activity) {
        activities.remove(activity);
    }

    /**
     * @return the newest activity that is not finishing, or null
     */
    public synchronized Activity getCurrentActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * @return the newest live activity of that class, or null
     */
    public synchronized Activity findActivity(Class<?> activityClass) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (activity.getClass() == activityClass && !activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Finishes every activity of that class.
     */
    public synchronized void finishActivity(Class<?> activityClass) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() == activityClass) {
                activity.finish();
            }
        }
    }

    public synchronized void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    public void startActivity(Class<? extends Activity> activityClass, boolean finishCurrent, Bundle extras) {
        startActivity(activityClass, finishCurrent, extras, 0);
    }

    /**
     * Opens a screen from the current activity, or from the application in a new task when there
     * is none.
     *
     * @param finishCurrent whether the current activity finishes once the new one is started
     * @param extras        the intent's extras, may be null
     * @param flags         intent flags added, 0 for none
     */
    public void startActivity(Class<? extends Activity> activityClass, boolean finishCurrent, Bundle extras,
                              int flags) {
        Activity current = getCurrentActivity();
        Context context = current != null ? current : MyApplication.getInstance();
        Intent intent = new Intent(context, activityClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.addFlags(flags);
        if (current == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (finishCurrent && current != null) {
            current.finish();
        }
    }
}
