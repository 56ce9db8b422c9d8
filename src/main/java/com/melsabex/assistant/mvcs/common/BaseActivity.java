/*
 * Deprecated abstract Activity base that joins the dispatcher as a task watcher from onCreate
 * until onDestroy. It supplies the watcher defaults: it counts as running until it starts
 * finishing, it reports level 1, and it declines every task.
 */
package com.melsabex.assistant.mvcs.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import app.dispatch.TaskDispatcher;

import com.melsabex.assistant.mvcs.aidl.Task;

import app.watch.ServiceConfig;
import app.watch.TaskWatcher;

/** * 所有Activity的基类. */
@Deprecated
public abstract class BaseActivity extends Activity
    implements TaskWatcher, View.OnClickListener {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    TaskDispatcher.getInstance(ServiceConfig.getInstance()).addWatcher(this);
  }

  @Override
  protected void onDestroy() {
    // The watcher is removed before the superclass teardown runs, mirroring the addWatcher call in
    // onCreate.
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

  public void onClick(View view) {
    /* not implement */
  }

  public int getLevel() {
    return 1;
  }

  public boolean handleTask(Task task) {
    return false;
  }
}
