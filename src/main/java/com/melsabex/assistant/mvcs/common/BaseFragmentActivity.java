/*
 * AppCompat base activity that ties itself to the activity stack and the task dispatcher between
 * onCreate and onDestroy. It forwards named actions to the action manager, tagging each one with
 * its runtime class name. Its watcher defaults are level 10, running until finishing, no task
 * handled, and the class name as key. resolveView looks up a view only when none is cached yet.
 */
package com.melsabex.assistant.mvcs.common;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.dispatch.ActionManager;
import app.dispatch.Action;
import app.dispatch.TaskDispatcher;

import com.melsabex.assistant.mvcs.aidl.Task;

import app.activity.ActivityStack;
import app.watch.ServiceConfig;
import app.watch.TaskWatcher;

/**
 * 基于Fragment的Activity基类.
 */
public class BaseFragmentActivity extends AppCompatActivity implements TaskWatcher, View.OnClickListener {

    //event process
    public void doAction(String actionName, int flags, int kind, int type, Object... args) {
        // The runtime subclass name goes in as the second argument, next to the action name, so
        // the action manager receives the concrete activity class rather than this base class.
        ActionManager.getInstance().execute(actionName, getClass().getName(), flags, kind, type,
                args);
    }

    public void subscribe(Action.Builder builder) {
        ActionManager.getInstance().dispatch(builder);
    }

    public void doActionDelayed(String actionName, int type, long delay, Object... args) {
        // The fixed values 17 and 10 are passed ahead of type and delay; callers cannot change
        // them.
        ActionManager.getInstance().run(actionName, getClass().getName(), 17, 10, type, delay, args);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().register(this);
        TaskDispatcher.getInstance(ServiceConfig.getInstance()).addWatcher(this);
    }

    @Override
    protected void onDestroy() {
        // Both unregistrations run before super.onDestroy(), pairing with the two registrations
        // made in onCreate.
        ActivityStack.getInstance().unregister(this);
        TaskDispatcher.getInstance(ServiceConfig.getInstance()).removeWatcher(this);
        super.onDestroy();
    }


    @Override
    public void onClick(View view) {
    	/* not implement */
    }

    @Override
    public int getLevel() {
        // Reports level 10, while the deprecated base classes report 1.
        return 10;
    }

    @Override
    public boolean isRunning() {
        return !this.isFinishing();
    }

    @Override
    public boolean handleTask(Task task) {
        return false;
    }

    @Override
    public String getKey() {
        return this.getClass().getName();
    }

    @SuppressWarnings("unchecked")
    protected <T> T resolveView(T view, int resId) {
        // A cached view is returned as given, and only a null triggers a layout lookup. Because of
        // the unchecked cast, a wrong T fails at the caller. For example, assigning a TextView id
        // to a Button field throws ClassCastException there.
        return view == null ? (T) findViewById(resId) : view;
    }
}
