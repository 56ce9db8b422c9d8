package com.melsabex.assistant.mvcs.common;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.view.View;

import dispatch.WatcherDispatcher;

import com.melsabex.assistant.mvcs.aidl.Task;

import framework.ActivityStack;
import framework.AppContext;
import framework.Watcher;

/** * 所有Activity的基类. */
@Deprecated
@SuppressWarnings("deprecation")
public abstract class BaseActivityGroup extends ActivityGroup
    implements Watcher, View.OnClickListener {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registers with both the activity stack and the watcher dispatcher. onDestroy undoes both, in
    // the same order, before super.onDestroy().
    ActivityStack.getInstance().register(this);
    WatcherDispatcher.getInstance(AppContext.getInstance()).addWatcher(this);
  }

  @Override
  protected void onDestroy() {
    ActivityStack.getInstance().unregister(this);
    WatcherDispatcher.getInstance(AppContext.getInstance()).removeWatcher(this);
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

  public int getType() {
    return 1;
  }

  public boolean handleTask(Task task) {
    return false;
  }

  @Override
  public String getName() {
    // Uses the fully qualified class name, so each subclass reports a distinct name.
    return this.getClass().getName();
  }
}
