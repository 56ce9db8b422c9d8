/*
 * Base class for the app's fragments. Each onCreate rebuilds the shared static image display
 * options, initialises the global ImageLoader with a default configuration from the application
 * context, and records the SDK level. onResume and onPause report page start and end to the Umeng
 * MobclickAgent, but only when a subclass returns a non-empty pageName. doAction sends actions to
 * ActionManager tagged with the concrete fragment's class name. Subclasses must handle Task
 * notifications.
 */
package com.zalnolia.screenshot.fragment;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.melsabex.assistant.mvcs.aidl.Task;
import com.zalnolia.screenshot.application.MyApplication;
import com.umeng.analytics.MobclickAgent;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import res.DrawableRes;

import app.dispatch.ActionManager;

public abstract class BaseFragment extends Fragment {


    /**
     * Static, so all fragments share them; every onCreate assigns both fields again.
     */
    public static DisplayImageOptions displayOptions;
    public static ImageLoader imageLoader;

    // 获取SDK版本
    public int sdkVersion;

    /**
     * getClass() is the runtime subclass, so ActionManager receives the concrete fragment's name
     * rather than BaseFragment.
     */
    public void doAction(String action, int flags, int kind, int type, Object... params) {
        ActionManager.getInstance().execute(action, getClass().getName(), flags, kind, type, params);
    }

    /**
     * The default null turns off page tracking in onResume and onPause; subclasses override this
     * to opt in.
     */
    protected String pageName() {
        return null;
    }

    public abstract void onReceiveNotification(Task task);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(DrawableRes.defaultImage)
                .showImageForEmptyUri(DrawableRes.defaultImage)
                .showImageOnFail(DrawableRes.defaultImage)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Runs on every onCreate of every subclass, always with the same default configuration
        // built from the application context.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(MyApplication.getInstance()));
        //sdk版本
        sdkVersion = Integer.valueOf(Build.VERSION.SDK);
    }

    @Override
    public void onPause() {
        super.onPause();
        String pageName = pageName();
        // The start and end events use the same name, so each tracked page is reported as a pair.
        if (!TextUtils.isEmpty(pageName)) {
            MobclickAgent.onPageEnd(pageName);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String pageName = pageName();
        if (!TextUtils.isEmpty(pageName)) {
            MobclickAgent.onPageStart(pageName);
        }
    }
}
