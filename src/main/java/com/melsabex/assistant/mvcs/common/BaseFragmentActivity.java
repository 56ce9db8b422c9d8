package com.melsabex.assistant.mvcs.common;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.dispatch.ActionManager;
import app.dispatch.Action;
import dispatch.WatcherDispatcher;

import com.melsabex.assistant.mvcs.aidl.Task;

import framework.ActivityStack;
import framework.AppContext;
import framework.Watcher;

/**
 * 基于Fragment的Activity基类.
 */
public class BaseFragmentActivity extends AppCompatActivity implements Watcher, View.OnClickListener {

    //event process
    public void logEvent(String mActionName, int what, int msgWhat, int msgArg1, Object... args) {
        // The sender is always this activity's class name; callers supply only the action name,
        // codes and args.
        ActionManager.getInstance().execute(mActionName, getClass().getName(), what, msgWhat, msgArg1,
                args);
    }

    public void subscribe(Action.Builder builder) {
        ActionManager.getInstance().post(builder);
    }

    public void logEventWithValue(String mActionName, int what, long value, Object... args) {
        // The fixed values 17 and 10 are passed ahead of what and value; callers cannot change
        // them.
        ActionManager.getInstance().run(mActionName, getClass().getName(), 17, 10, what, value, args);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().register(this);
        WatcherDispatcher.getInstance(AppContext.getInstance()).addWatcher(this);
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().unregister(this);
        WatcherDispatcher.getInstance(AppContext.getInstance()).removeWatcher(this);
        super.onDestroy();
    }


    @Override
    public void onClick(View view) {
    	/* not implement */
    }

    @Override
    public int getType() {
        // Reports type 10, while the deprecated base classes report 1.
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
    public String getName() {
        return this.getClass().getName();
    }

    protected Object resolveView(Object view, int resId) {
        // A non-null view is returned unchanged. Only a null view triggers a lookup by resId, and
        // that lookup may also return null.
        return view == null ? findViewById(resId) : view;
    }
}
