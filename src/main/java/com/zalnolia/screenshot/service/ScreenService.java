/*
 * Drives ScreenCaptureManager through its lifecycle: init when the service is created, prepare on
 * each start command and release on destroy. Each command reads the crop extra to pick a delay and
 * a capture mode, and may vibrate. A CountDownTimer then builds a timestamped file path under the
 * save folder and hands it to the chosen capturer. Nothing happens while capture is disabled in
 * AppPrefs.
 */
package com.zalnolia.screenshot.service;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.Vibrator;

import com.melsabex.assistant.capture.ScreenCaptureManager;
import com.zalnolia.screenshot.application.MyApplication;

import java.io.File;

import app.device.DeviceHelper;
import app.display.util.AppPrefs;
import app.display.util.MmkvStore;
import capture.ServiceHelper;

/**
 * Runs one capture per start command after a short delay. The capture is a single shot via
 * ScreenCaptureManager or a scrolling capture via ServiceHelper.
 */
public class ScreenService extends Service {
    private int delayMillis = 250;
    /**
     * 1 selects a single shot and 2 a scrolling capture; every command that passes the disabled
     * check sets one of them.
     */
    private int captureMode;
    private String cropMode;
    private boolean isRegion;
    private Vibrator vibrator;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        ScreenCaptureManager.getInstance(this).init();
        vibrator = (Vibrator)getApplicationContext().getSystemService(VIBRATOR_SERVICE);
        captureMode = 0;
    }



    public void vibrate () {
        // Android patterns start with an off period, so this waits 400 ms, buzzes 200 ms, waits
        // 400 ms and buzzes 200 ms; -1 plays it once.
        long[] pattern = {400,200,400,200};
        vibrator.vibrate(pattern, -1);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null==intent) return super.onStartCommand(intent, flags, startId);

        if (!AppPrefs.isCaptureDisabled()){
            ScreenCaptureManager.getInstance(this).prepare();
            // Read without a null check, so every start intent must carry the crop extra.
            cropMode = intent.getStringExtra("crop");
            isRegion = intent.getBooleanExtra("isRegion", false);
            // "notifiction": 500 ms delay, control notification shown again, single shot. "roll": scrolling
            // capture after 10 ms. Any other value, e.g. "smallwindow" or "lightningwindow":
            // single shot after 10 ms.
            if (cropMode.equals("notifiction")) {
                delayMillis = 500;
                CoreService.startControlService(getApplicationContext());
                captureMode = 1;
            }else if (cropMode.equals("roll")) {
                delayMillis = 10;
                captureMode = 2;
            }
            else{
                delayMillis = 10;
                captureMode = 1;
                // The region flag is written only in this branch and is only ever set to true
                // here.
                if (isRegion) AppPrefs.setRegionCapture(true);
            }

            // Vibrates unless sk_shake is turned off or the lightning controller view is visible.
            if (MmkvStore.getBoolean("sk_shake", true) && !MmkvStore.getBoolean("key_light_controller_view_visible", false))
                vibrate ();

            // With the interval equal to the duration, the timer acts as a one-shot delay; only
            // onFinish does any work.
            new CountDownTimer(delayMillis, delayMillis) {
                @Override
                public void onTick(long millisUntilFinished) {
                }
                @Override
                public void onFinish() {
                    File file = new File(AppPrefs.getScreenshotSavePath());
                    // mkdirs also creates missing parent folders.
                    if (file.exists() == false) file.mkdirs();

                    // Only the exact string JPG gives .jpg; any other format, including lowercase,
                    // gives .png.
                    String ext = (AppPrefs.getImageFormat().equals("JPG"))?".jpg":".png";
                    String name = DeviceHelper.getTimestamp() + ext;
                    String path = AppPrefs.getScreenshotSavePath() + "/Screenshot_" + name;
                    if (captureMode == 1 ) {
                        ScreenCaptureManager.getInstance(getApplicationContext()).takeScreenshot(path);
                    } else if (captureMode == 2) {
                        ServiceHelper.captureWithFlag(MyApplication.getInstance(), path, true, null);
                    }
                }
            }.start();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ScreenCaptureManager.getInstance(this).release();
    }
}
