/*
 * A singleton that tracks live activities and starts permission requests on the newest one. init
 * registers lifecycle callbacks that push each created activity onto a stack and remove it when it
 * is destroyed; init also reads the app label. filterDenied returns the items that are not yet
 * granted. requestPermissions adds one shared RequestPermissionFragment, carrying the items and
 * callback, to the top activity if that activity is an AppCompatActivity. Activities created
 * before init runs never appear on the stack.
 */
package org.ixrotor.android.lib.permission;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import looper.HandlerLooper;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class PermissionManager {
    /**
     * A single fragment instance shared by all requests. Its added or detached state decides
     * whether a new request is accepted.
     */
    private final RequestPermissionFragment requestFragment = new RequestPermissionFragment();
    /**
     * The top is the most recently created activity that is still alive, which need not be the one
     * in the foreground.
     */
    private final Stack activityStack = new Stack();
    /**
     * Stays "" until init runs with a non-null application.
     */
    private String appName = "";
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new android.app.Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activityStack.push(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activityStack.remove(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

    };

    private static volatile PermissionManager instance = null;

    private PermissionManager() {
    }

    /**
     * Double-checked locking. The volatile field makes a fully constructed instance visible to
     * threads that skip the lock.
     */
    public static PermissionManager getInstance() {
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    instance = new PermissionManager();
                }
            }
        }
        return instance;
    }

    public void init(Application application) {
        if (application != null) {
            // Calling init twice registers the callbacks twice, which pushes each new activity
            // onto the stack twice.
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
            appName = application.getApplicationInfo().loadLabel(application.getPackageManager()).toString();
        }
    }

    /**
     * Below API 23 (M), every item is treated as granted and the result is empty. Each element
     * must be a PermissionItem, or the cast throws ClassCastException.
     */
    public List filterDenied(Context context, List permissionItems) {
        List denied = new LinkedList();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            Iterator iter = permissionItems.iterator();
            while (iter.hasNext()) {
                PermissionItem item = (PermissionItem) iter.next();
                // From API 30 (R), MANAGE_EXTERNAL_STORAGE is granted through a settings toggle
                // rather than a runtime grant, so it is checked with isExternalStorageManager
                // instead of checkSelfPermission.
                if (android.Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(item.permissionName)
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (!Environment.isExternalStorageManager()) {
                        denied.add(item);
                    }
                } else {
                    if (androidx.core.content.ContextCompat.checkSelfPermission(context, item.permissionName) != PackageManager.PERMISSION_GRANTED) {
                        denied.add(item);
                    }
                }
            }

        }

        return denied;
    }

    public String getAppName() {
        return appName;
    }

    public void requestPermissions(final List permissionItems, final PermissionCallback permissionCallback) {
        try {

            // Requests are made only on an AppCompatActivity, and a null or empty item list does
            // nothing.
            Activity top = (Activity) activityStack.peek();
            if (top instanceof AppCompatActivity) {
                if (permissionItems != null && !permissionItems.isEmpty()) {
                    FragmentManager fragmentManager = ((AppCompatActivity) top).getSupportFragmentManager();
                    Fragment old = fragmentManager.findFragmentByTag("LD_RequestPermissionFragment");
                    // The shared fragment is already under the tag, so it is reattached or shown
                    // again instead of added twice. While another screen holds it, the request is
                    // dropped like a repeated one.
                    if (old == requestFragment) {
                        if (old.isDetached()) {
                            fragmentManager.beginTransaction().attach(old).commit();
                        } else {
                            if (old.isHidden()) {
                                fragmentManager.beginTransaction().show(old).commit();
                            }
                        }
                    } else if (!requestFragment.isAdded()) {
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        // Items and the callback are set only on this fresh add. The reattach and
                        // show paths above keep the ones from the earlier request.
                        requestFragment.setPermissionItems(permissionItems);
                        requestFragment.setRequestCallback(permissionCallback);
                        fragmentTransaction.add(requestFragment, "LD_RequestPermissionFragment");
                        fragmentTransaction.commit();
                    }
                }
            }

        } catch (IllegalStateException e) {
            // A fragment commit made after the activity has saved its state throws
            // IllegalStateException. The same request is then posted again with a 100L delay, and
            // a retry can fail and repost in the same way.
            HandlerLooper.getInstance().postDelayed(4, 100L, new Runnable() {
                @Override
                public void run() {
                    retryRequest(permissionItems, permissionCallback);
                }
            });
        }
    }


    private void retryRequest(List permissionItems, PermissionCallback permissionCallback) {
        requestPermissions(permissionItems, permissionCallback);

    }


}
