/*
 * Deprecated ActivityGroup base that, for its lifetime, is both registered in the activity stack
 * and added as a task watcher. onDestroy undoes both before calling the superclass. The watcher
 * defaults are: running until finishing, level 1, no task handled, and the runtime class name as
 * its key.
 */
package com.melsabex.assistant.mvcs.common;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.view.View;

import app.dispatch.TaskDispatcher;

import com.melsabex.assistant.mvcs.aidl.Task;

import app.activity.ActivityStack;
import app.watch.ServiceConfig;
import app.watch.TaskWatcher;

/** * 所有Activity的基类. */
@Deprecated
@SuppressWarnings("deprecation")
public abstract class BaseActivityGroup extends ActivityGroup
    implements TaskWatcher, View.OnClickListener {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ActivityStack.getInstance().register(this);
    TaskDispatcher.getInstance(ServiceConfig.getInstance()).addWatcher(this);
  }

  @Override
  protected void onDestroy() {
    ActivityStack.getInstance().unregister(this);
    TaskDispatcher.getInstance(ServiceConfig.getInstance()).removeWatcher(this);
    super.onDestroy();
  }

  /**
   * 判断当前Activity是否仍在运行(未结束).
   * 
   * @return 当前Activity是否仍在运行
   */
  public boolean isRunning() {
    return !this.isFinishing();
  }

  public int getLevel() {
    return 1;
  }

  public boolean handleTask(Task task) {
    return false;
  }

  @Override
  public String getKey() {
    // The key is the runtime subclass name, so two live instances of the same subclass report the
    // same key.
    return this.getClass().getName();
  }
}
