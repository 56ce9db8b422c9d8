/*
 * Deprecated PreferenceActivity base that is a task watcher only from onCreate to onDestroy. Its
 * watcher defaults are level 1, no task handled, and the class name as key. It registers nothing
 * with the activity stack and has no click handler.
 */
package com.melsabex.assistant.mvcs.common;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import app.dispatch.TaskDispatcher;

import com.melsabex.assistant.mvcs.aidl.Task;

import app.watch.ServiceConfig;
import app.watch.TaskWatcher;

/** * 所有Activity的基类. */
@Deprecated
@SuppressWarnings("deprecation")
public abstract class BasePreferenceActivity extends PreferenceActivity
    implements TaskWatcher {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    TaskDispatcher.getInstance(ServiceConfig.getInstance()).addWatcher(this);
  }

  @Override
  protected void onDestroy() {
    TaskDispatcher.getInstance(ServiceConfig.getInstance()).removeWatcher(this);
    super.onDestroy();
  }

  public int getLevel() {
    return 1;
  }

  public boolean handleTask(Task task) {
    return false;
  }

  @Override
  public String getKey() {
    return this.getClass().getName();
  }
}
