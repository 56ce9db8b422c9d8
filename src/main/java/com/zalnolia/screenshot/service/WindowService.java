/*
 * Runs as a foreground service that shows or hides the floating controller window (factory type 1)
 * and turns a hide-with-crop command into a ScreenService request. Type 1 shows the window when
 * allowed and also starts ObserverService. Type 2 hides it and, if isCrop is set, maps isState to
 * a crop mode and asks ScreenService for a capture 500 ms later. A null intent after a sticky
 * restart acts like type 1 but also needs the lightning controller to be hidden.
 */
package com.zalnolia.screenshot.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.zalnolia.screenshot.R;
import com.zalnolia.screenshot.activity.main.HomeActivity;

import app.display.util.AppPrefs;
import app.display.util.MmkvStore;
import floatwindow.FloatWindowController;
import floatwindow.FloatWindowFactory;
import notification.ReadyNotificationFactory;
import res.IconRes;

public class WindowService extends Service {
    private int windowState;
    private FloatWindowController windowController;
    private boolean isCrop;
    /**
     * Kept across commands: an isState other than 1 or 2 reuses the previous mode, or the empty
     * string before any, which ScreenService treats as a single shot.
     */
    private String cropMode = "";
    private boolean isRegion;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isCrop = false;
        windowController = FloatWindowFactory.create(getApplicationContext(), 1);
        showForegroundNotification();
    }
    
    private void showForegroundNotification() {
        Notification notification = ReadyNotificationFactory.build(this, HomeActivity.class, IconRes.icon,
                getString(R.string.notify_content), getString(R.string.app_name));
        // 1009 is the notification id; the service is in the foreground from onCreate onward,
        // before any command is handled.
        startForeground(1009, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 1为开启,2为关闭
        if (intent != null){
            int state = intent.getIntExtra("type", 0);
            if (state == 1){
                if (!windowController.isFloatingEnabled() && !AppPrefs.isWindowSuspended() && MmkvStore.getBoolean("key_float_controller_view_visible", false)){
                    windowController.setFloatingEnabled(true);
                    startObserverService();
                }
            } else if (state == 2){
                // 2为关闭,isCrop为ture表示截屏
                isCrop = intent.getBooleanExtra("isCrop", false);
                windowState = intent.getIntExtra("isState", 0);
                isRegion = intent.getBooleanExtra("isRegion", false);
                if (windowController.isFloatingEnabled()){
                    windowController.setFloatingEnabled(false);
                }
                if (isCrop) {
                    if (windowState == 1){
                        cropMode = "smallwindow";
                    }else if (windowState == 2){
                        cropMode = "roll";
                    }
                    // The runnable reads cropMode and isRegion when it fires, so a second type 2
                    // command within the 500 ms changes what the first request sends.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent crop_intent = new Intent(getApplicationContext(), ScreenService.class);
                            crop_intent.putExtra("crop", cropMode);
                            // isRegion takes effect in ScreenService only for single-shot modes
                            // such as smallwindow.
                            crop_intent.putExtra("isRegion", isRegion);
                            getApplicationContext().startService(crop_intent);
                        }
                    }, 500);
                }
            }
        } else {
            if(!windowController.isFloatingEnabled()&&!AppPrefs.isWindowSuspended()&&MmkvStore.getBoolean("key_float_controller_view_visible", false)&&!MmkvStore.getBoolean("key_light_controller_view_visible", false)){
                windowController.setFloatingEnabled(true);
                startObserverService();
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        windowController.setFloatingEnabled(false);
    }

    /**
     * Called only after the window is enabled; starting an ObserverService that is already running
     * just delivers another start command.
     */
    public void startObserverService() {
        Intent intent = new Intent(getApplicationContext(), ObserverService.class);
        getApplicationContext().startService(intent);
    }
}
