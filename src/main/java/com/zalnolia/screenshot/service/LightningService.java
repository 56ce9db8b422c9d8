/*
 * Keeps a floating lightning controller window (factory type 2) in step with start commands and
 * can trigger a capture once the window hides. Type 1, or a null intent after a sticky restart,
 * shows the window only if it is off, windows are not suspended and
 * key_light_controller_view_visible is set. Type 2 hides the window and, when isCrop is true, asks
 * ScreenService for a "lightningwindow" shot. onDestroy always hides the window.
 */
package com.zalnolia.screenshot.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import app.display.util.AppPrefs;
import app.display.util.MmkvStore;
import floatwindow.FloatWindowController;
import floatwindow.FloatWindowFactory;

public class LightningService extends Service{
    private FloatWindowController lightningController;
    /**
     * Holds the isCrop extra from the most recent type 2 command; it stays false until one
     * arrives.
     */
    private boolean isCropping;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isCropping=false;
        lightningController=FloatWindowFactory.create(getApplicationContext(), 2);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 1为开启,2为关闭,
        if (intent!=null){
            int state = intent.getIntExtra("type", 0);
            if (state == 1){
                if (!lightningController.isFloatingEnabled() && !AppPrefs.isWindowSuspended() && MmkvStore.getBoolean("key_light_controller_view_visible", false)){
                    lightningController.setFloatingEnabled(true);
                }
            } else if (state == 2){
                // 2为关闭,isCrop为true时截屏
                isCropping=intent.getBooleanExtra("isCrop", false);
                if (lightningController.isFloatingEnabled()){
                    lightningController.setFloatingEnabled(false);
                }
                if (isCropping){
                    // The capture request waits 500 ms after the window is disabled, and
                    // ScreenService then adds its own 10 ms, so the shot fires about 510 ms after
                    // this command.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent crop_intent = new Intent(getApplicationContext(), ScreenService.class);
                            crop_intent.putExtra("crop", "lightningwindow");
                            getApplicationContext().startService(crop_intent);
                        }
                    }, 500);
                }
            }
        } else {
            if (!lightningController.isFloatingEnabled() && !AppPrefs.isWindowSuspended() && MmkvStore.getBoolean("key_light_controller_view_visible", false)){
                lightningController.setFloatingEnabled(true);
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lightningController.setFloatingEnabled(false);
    }

}
