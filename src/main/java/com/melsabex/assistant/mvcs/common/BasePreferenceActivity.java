package com.melsabex.assistant.mvcs.common;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import dispatch.WatcherDispatcher;

import com.melsabex.assistant.mvcs.aidl.Task;

import framework.AppContext;
import framework.Watcher;

/** * 所有Activity的基类. */
@Deprecated
@SuppressWarnings("deprecation")
public abstract class BasePreferenceActivity extends PreferenceActivity
    implements Watcher {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Added to the watcher dispatcher here and removed in onDestroy before super.onDestroy().
    // Unlike the other bases, this one is not registered with the activity stack.
    WatcherDispatcher.getInstance(AppContext.getInstance()).addWatcher(this);
  }

  @Override
  protected void onDestroy() {
    WatcherDispatcher.getInstance(AppContext.getInstance()).removeWatcher(this);
    super.onDestroy();
  }

  public int getType() {
    return 1;
  }

  public boolean handleTask(Task task) {
    return false;
  }

  @Override
  public String getName() {
    return this.getClass().getName();
  }
}
