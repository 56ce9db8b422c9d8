package com.melsabex.assistant.mvcs.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import dispatch.WatcherDispatcher;

import com.melsabex.assistant.mvcs.aidl.Task;

import framework.AppContext;
import framework.Watcher;

/** * 所有Activity的基类. */
@Deprecated
public abstract class BaseActivity extends Activity
    implements Watcher, View.OnClickListener {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Adds this activity to the watcher dispatcher once created. onDestroy removes it again, so
    // the two calls must stay paired.
    WatcherDispatcher.getInstance(AppContext.getInstance()).addWatcher(this);
  }

  @Override
  protected void onDestroy() {
    // Removed before super.onDestroy(), so the dispatcher no longer lists this activity once
    // teardown starts.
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

  public void onClick(View view) {
    /* not implement */
  }

  public int getType() {
    return 1;
  }

  public boolean handleTask(Task task) {
    return false;
  }
}
