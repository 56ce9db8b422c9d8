/*
 * Takes a screenshot on request. startScreenshot sends command 3 with the model and the delay from
 * settings, and scheduleScreenshot hides the floating window's main portion and waits.
 * takeScreenshot then plays the feedback, builds the file path and calls ServiceHelper. The model
 * travels in a bundle under "model", which PicturePathReceiver reads back to choose the follow-up.
 * handler and vibrator are set in onCreate, which runs before any onStartCommand.
 */
package com.zalnolia.screenshot.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaActionSound;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;

import com.zalnolia.screenshot.application.MyApplication;

import java.io.File;

import app.bitmap.effect.Logger;
import app.device.DeviceHelper;
import app.display.util.AppPrefs;
import app.display.util.MmkvStore;

import capture.ServiceHelper;

public class ScreenshotService extends Service {
    private Handler handler;
    private Vibrator vibrator;

    /**
     * Requests a screenshot in the given mode.
     */
    public static void startScreenshot(Context context, int model) {
        Intent starter = new Intent(context, ScreenshotService.class);
        starter.putExtra("cmd", 3);
        starter.putExtra("model", model);
        starter.putExtra("delay", AppPrefs.getDelay());
        context.startService(starter);
    }


    private void scheduleScreenshot(final Intent intent) {
        // The main portion is hidden before the wait, giving it time to leave the screen.
        // startScreenshot sets "delay" to the one chosen in the settings; without it 500 ms
        // applies. A value of 0 or less captures at once.
        FloatWindowService.startHideMainPortion(this);
        int delayTime = intent.getIntExtra("delay", 500);
        if (delayTime > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    takeScreenshot(intent);
                }
            }, delayTime);
        } else {
            takeScreenshot(intent);
        }
    }

    private void takeScreenshot(Intent intent) {
        int model = intent.getIntExtra("model", 0);
        Bundle bundle = new Bundle();
        bundle.putInt("model", model);
        // Model 2 never vibrates or sounds. The pattern is a 400 ms wait, 200 ms on, 400 ms wait,
        // 200 ms on; -1 means no repeat.
        if (2 != model) {
            boolean isShake = MmkvStore.getBoolean("sk_shake", true);
            if (isShake) {
                long[] pattern = {400, 200, 400, 200};
                vibrator.vibrate(pattern, -1);
            }
            if (AppPrefs.isSoundEnabled()) {
                new MediaActionSound().play(MediaActionSound.SHUTTER_CLICK);
            }
        }
        String fullPath;  //保存的路径
        File file = new File(AppPrefs.getScreenshotSavePath());
        if (!file.exists()) {
            file.mkdirs();
        }
        // Any format other than "JPG" gives .png. With folder F and JPG chosen, the file is
        // F/Screenshot_ plus the timestamp plus .jpg, and the folder is created first if missing.
        // Model 4 goes through captureWithFlag with true, and all other models through capture.
        String extension = AppPrefs.getImageFormat().equals("JPG") ? ".jpg" : ".png";
        String shortPath = DeviceHelper.getTimestamp() + extension;
        fullPath = AppPrefs.getScreenshotSavePath() + "/Screenshot_" + shortPath;
        if (4 == model)
            ServiceHelper.captureWithFlag(this, fullPath, true, bundle);
        else
            ServiceHelper.capture(this, fullPath, bundle);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.logLine("SSAccessible>>processName:" + MyApplication.getInstance().getCurrentProcessName());
        handler = new Handler(Looper.getMainLooper());
        vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void onDestroy() {
        handler = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int cmd = intent.getIntExtra("cmd", -1);
            // Any other command is ignored.
            if (cmd == 3) {
                scheduleScreenshot(intent);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
