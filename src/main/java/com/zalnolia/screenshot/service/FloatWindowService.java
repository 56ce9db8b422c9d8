/*
 * Shows and hides the app's floating windows from the "intent_key_int" commands sent by the static
 * starters: 1 shows type 2, 2 shows type 1, 3 hides by the type in "intent_key_int_2", 4 and 5
 * hide and restore the main portion, and 6 shows the controller view. currentWindow holds one
 * type-1 or type-2 window at a time, replaced when the other type is requested. controllerWindow
 * is kept apart and never replaced. Button presses on the current window come back through
 * onAction and start ScreenshotService.
 */
package com.zalnolia.screenshot.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;

import com.zalnolia.screenshot.application.MyApplication;

import app.bitmap.effect.Logger;
import app.device.AccessibilityHelper;
import app.device.DeviceHelper;

import floatwindow.FloatActionListener;
import floatwindow.FloatWindowController;
import floatwindow.FloatWindowFactory;

import support.DeviceSupport;

public class FloatWindowService extends Service implements FloatActionListener {
    private FloatWindowController currentWindow;
    private FloatWindowController controllerWindow;

    /**
     * setData is skipped when the window already has floating enabled, so repeated show requests
     * do not set it again.
     */
    private void showType2Window() {
        // 获取或创建悬浮窗实例 (如果类型不同则替换)
        FloatWindowController type2Window = getOrCreateWindow(2);
        if(!type2Window.isFloatingEnabled()){
            type2Window.setData(null);
        }
    }


    /**
     * Same pattern as showType2Window, for the type that command 2 requests.
     */
    private void showType1Window() {
        // 获取或创建悬浮窗实例 (如果类型不同则替换)
        FloatWindowController type1Window = getOrCreateWindow(1);
        if(!type1Window.isFloatingEnabled()){
            type1Window.setData(null);
        }
    }

    private void showControllerView() {//这里不区分是否重复显示
        Logger.logError("show1PixelControllerView 2");
        MyApplication.getInstance().logRunningProcess(this);
        // Created once and reused on later calls; unlike the current window, it gets no listener.
        if (controllerWindow == null) {
            controllerWindow = FloatWindowFactory.create(getApplicationContext(), 3);
        }
        controllerWindow.setData(null);
    }

    /**
     * 隐藏当前显示的悬浮窗（如果有）
     */
    private void hideWindowOfType(int hideSinceType) {
        // Type 0 hides whichever window is current. Any other type hides it only when its state
        // equals that type, so a type-1 hide request leaves a shown type-2 window alone. The
        // object stays in currentWindow, so main-portion commands still reach it.
        if (currentWindow != null && currentWindow.isFloatingEnabled()
                && (currentWindow.getState() == hideSinceType || hideSinceType == 0)) {
            currentWindow.setFloatingEnabled(false);
        }
    }

    private void hideMainPortion() {
        // Does nothing when no window has been created yet.
        if (currentWindow != null) {
            currentWindow.setMainPortionVisibility(View.INVISIBLE);
        }
    }

    private void restoreMainPortion() {
        Logger.logLine(">>>>>>>>>restoreWithScreenshot");
        if (currentWindow != null) {
            currentWindow.setMainPortionVisibility(View.VISIBLE);
        }
    }


    private FloatWindowController getOrCreateWindow(int windowType) {
        // getState() is compared with the requested type. On a change, the old window is hidden, a
        // new one is built and this service becomes its listener; the same type returns the
        // existing window unchanged.
        if (currentWindow == null || windowType != currentWindow.getState()) {
            hideWindowOfType(0);
            FloatWindowController newWindow = FloatWindowFactory.create(getApplicationContext(), windowType);
            newWindow.setListener(this);
            currentWindow = newWindow;
        }
        return currentWindow;
    }

    @Override
    public void onAction(int action) {
        // Maps window actions to ScreenshotService models: 1 to 1, 4 to 2, 2 to 3, 3 to 4. Model 4
        // needs DeviceSupport or the DeviceHelper switch; otherwise the accessibility settings
        // open instead.
        if (1 == action) {
            ScreenshotService.startScreenshot(this, 1);
        } else if (4 == action) {
            ScreenshotService.startScreenshot(this, 2);
        } else if (2 == action) {
            ScreenshotService.startScreenshot(this, 3);
        } else if (3 == action) {
            if (DeviceSupport.isSupported()||DeviceHelper.isSwitchOn()) {
                ScreenshotService.startScreenshot(this, 4);
            } else {
                AccessibilityHelper.openAccessibilitySettings(this);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Hides both windows; only currentWindow is cleared, and controllerWindow keeps its
        // reference.
        hideWindowOfType(0);
        if (controllerWindow != null) {
            controllerWindow.setFloatingEnabled(false);
        }
        currentWindow = null;
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int cmd = intent.getIntExtra("intent_key_int", 0);
            // Read only by command 3; it defaults to 0, which hides any current window.
            int cmdHelper = intent.getIntExtra("intent_key_int_2", 0);
            switch (cmd){
                case 1:
                    showType2Window();
                    break;
                case 2:
                    showType1Window();
                    break;
                case 3:
                    hideWindowOfType(cmdHelper);
                    break;
                case 4:
                    hideMainPortion();
                    break;
                case 5:
                    restoreMainPortion();
                    break;
                case 6:
                    showControllerView();
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Hides the floating window of type 2.
     */
    public static void startHideType2Window(Context context) {
        Intent intent = new Intent(context, FloatWindowService.class);
        intent.putExtra("intent_key_int", 3);
        intent.putExtra("intent_key_int_2", 2);
        context.startService(intent);
    }

    /**
     * Hides the floating window of type 1.
     */
    public static void startHideType1Window(Context context) {
        Intent intent = new Intent(context, FloatWindowService.class);
        intent.putExtra("intent_key_int", 3);
        intent.putExtra("intent_key_int_2", 1);
        context.startService(intent);
    }

    /**
     * Hides the main portion of the current floating window.
     */
    public static void startHideMainPortion(Context context) {
        Intent intent = new Intent(context, FloatWindowService.class);
        intent.putExtra("intent_key_int", 4);
        context.startService(intent);
    }

    /**
     * Restores the main portion of the current floating window.
     */
    public static void startRestoreMainPortion(Context context) {
        Intent intent = new Intent(context, FloatWindowService.class);
        intent.putExtra("intent_key_int", 5);
        context.startService(intent);
    }

    /**
     * Shows the floating window of type 2.
     */
    public static void startShowType2Window(Context context) {
        Intent intent = new Intent(context, FloatWindowService.class);
        intent.putExtra("intent_key_int", 1);
        context.startService(intent);
    }

    /**
     * Shows the floating window of type 1.
     */
    public static void startShowType1Window(Context context) {
        Intent intent = new Intent(context, FloatWindowService.class);
        intent.putExtra("intent_key_int", 2);
        context.startService(intent);
    }
    /**
     * Shows the one-pixel controller view.
     */
    public static void startShowControllerView(Context context) {
        Logger.logError("show1PixelControllerView 1");
        Intent intent = new Intent(context, FloatWindowService.class);
        intent.putExtra("intent_key_int", 6);
        context.startService(intent);
    }

}
