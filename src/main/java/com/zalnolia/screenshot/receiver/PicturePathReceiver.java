/*
 * Handles the screenshot-done broadcast. It restores the floating window's main portion, checks
 * the result code and image path, and for crop method 3 accepts only full-height captures. An
 * accepted image goes to processScreenshot, which may strip the top bar rows on the calling thread
 * and inserts the file into the media store on an RxJava io thread. Back on the main looper it
 * calls dispatchByMode, which clears temporary files and picks the follow-up from the mode in the
 * broadcast's bundle: region selection, the single-image viewer, a refresh action or a toast.
 */
package com.zalnolia.screenshot.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalnolia.screenshot.activity.main.ScreenRegionActivity;
import com.zalnolia.screenshot.activity.main.image.SingleImageDisplayActivity;
import com.zalnolia.screenshot.application.MyApplication;
import com.zalnolia.screenshot.domain.ScreenshotStorage;
import com.zalnolia.screenshot.domain.ToastUtils;
import com.zalnolia.screenshot.service.FloatWindowService;
import com.zalnolia.screenshot.view.dialog.SetAccessibilityDialog;

import java.io.IOException;
import java.util.List;

import app.bitmap.effect.Logger;
import app.bitmap.effect.ShakeDetector;
import app.device.TempDataHolder;
import app.display.util.AppPrefs;
import app.display.util.AppStrings;
import app.display.util.MmkvStore;
import app.dispatch.ActionManager;
import app.screenshot.Screenshot;

/**
 * Handles the "com.melsabex.action.screenshot" broadcast sent after a capture. It checks the result,
 * may crop and save the file, then opens a screen or shows a toast according to the mode.
 */
public class PicturePathReceiver extends BroadcastReceiver {

    /**
     * Cuts the top notification-bar strip off the saved image and writes it back to the same path.
     * The bounds-only decode reads the file's pixel size without loading pixels, and the crop runs
     * only when the loaded bitmap is at least that large. Example: a 1080 x 2400 file with a bar
     * height of 80 becomes a 1080 x 2320 bitmap starting at row 80. If loading fails, nothing is
     * saved and a no-screenshot toast is shown.
     */
    private void cropAndSave(String imgPath) {
        Bitmap bitmap = ScreenshotStorage.getInstance(MyApplication.getInstance()).loadBitmap(imgPath);

        BitmapFactory.Options tempOptions = new BitmapFactory.Options();
        tempOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, tempOptions);

        int navHeight = AppPrefs.getNotificationBarHeight();
        int imgWidth = tempOptions.outWidth;
        int imgHeight = tempOptions.outHeight;
        if (bitmap != null && imgHeight <= bitmap.getHeight() && imgWidth <= bitmap.getWidth()) {
            bitmap = Bitmap.createBitmap(bitmap, 0, navHeight, imgWidth, imgHeight - navHeight);
        }
        if (bitmap != null) {
            ScreenshotStorage.getInstance(MyApplication.getInstance()).saveBitmap(imgPath, bitmap);
        } else {
            ToastUtils.showStyledToast(MyApplication.getInstance(), AppStrings.DialogStrings.noScreenshotMessage);
        }
    }

    /**
     * dispatchByMode calls this before choosing a branch, so the temporary and text files are
     * cleared even for a mode that does nothing else.
     */
    private void clearPictureCache() {
        ScreenshotStorage.getInstance(MyApplication.getInstance()).deleteTempFile();
        ScreenshotStorage.getInstance(MyApplication.getInstance()).clearTxtFile();
    }

    /**
     * The full list of screenshot paths goes through TempDataHolder under "pictureList" and is
     * stored before the activity starts, so it is already in place when the activity launches.
     * NEW_TASK is needed because a receiver's context is not an activity.
     */
    private void jumpToSingleImage(Context context, String imgPath) {
        List<String> pathList = ScreenshotStorage.getInstance(MyApplication.getInstance()).listScreenshotPaths();
        Intent siIntent = new Intent();
        siIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        siIntent.putExtra("ori_picture_path", imgPath);
        TempDataHolder.getInstance().put("pictureList", pathList, true);
        siIntent.putExtra("picture", imgPath);
        siIntent.setClass(MyApplication.getInstance(), SingleImageDisplayActivity.class);
        context.startActivity(siIntent);
    }

    /**
     * Receives both the app-side path and the media-store path from processScreenshot, which is
     * empty when the insert failed. CLEAR_TASK together with NEW_TASK starts the activity in a
     * fresh task, and NO_HISTORY keeps it out of the back stack once left.
     */
    private void jumpToRegionSelect(Context context, String oriPath, String sysImgPath) {
        Logger.logLine(">>>>>>>>>jumpToRegionSelect:start ScreenRegionActivity");
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ori_picture_path", oriPath);
        intent.putExtra("sys_picture_path", sysImgPath);
        intent.setClass(MyApplication.getInstance(), ScreenRegionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.startActivity(intent);
    }

    /**
     * The mode is the "model" value that ScreenshotService packs into the bundle. Mode 3 opens
     * region selection. Mode 1 toasts, then opens the viewer when "sk_after_do" is 1 (its default)
     * or else runs the refresh action. Mode 2 refreshes and then toasts, and mode 4 only toasts.
     * Any other mode, including 0 when no bundle came, ends after the cache clear.
     */
    private void dispatchByMode(Context context, int mode, String imgPath, String sysImgPath) {
        clearPictureCache();

        if (3 == mode) {
            jumpToRegionSelect(context, imgPath, sysImgPath);
        } else if (1 == mode) {
            ToastUtils.showStyledToastAlt(MyApplication.getInstance(), AppStrings.ScreenshotPaths.savedMessage);
            if (MmkvStore.getInt("sk_after_do", 1) == 1) {
                jumpToSingleImage(context, imgPath);
            } else {
                ActionManager.getInstance().execute("BrowsingRefreshAction", null, 17, 1, 1);
            }
        } else if (2 == mode) {
            ActionManager.getInstance().execute("BrowsingRefreshAction", null, 17, 1, 1);
            ToastUtils.showCustomToast(MyApplication.getInstance(), AppStrings.ScreenshotPaths.savedMessage);
        } else if (4 == mode) {
            ToastUtils.showCustomToast(MyApplication.getInstance(), AppStrings.ScreenshotPaths.savedMessage);
        }

    }

    /**
     * Cropping is skipped when AppPrefs.isKeepStatusBar() is true.
     */
    private void processScreenshot(Context context, int mode, String imgPath) {
        // Cropping finishes before the insert starts, so the media store receives the
        // already-cropped file.
        if (!AppPrefs.isKeepStatusBar()) {
            cropAndSave(imgPath);
        }
        // Inserts the image into the media store off the main thread, then dispatches on the main thread
        io.reactivex.rxjava3.core.Single.just(imgPath)
                .map(new io.reactivex.rxjava3.functions.Function() {
                    // A null insert result becomes an empty string because RxJava does not allow
                    // null values in a Single.
                    public String toSystemPath(String path) {
                        String result = ScreenshotStorage.getInstance(context).insertImageToMedia(path);
                        return result != null ? result : "";
                    }

                    @Override
                    public Object apply(Object o) {
                        return toSystemPath((String) o);
                    }
                })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.from(command -> new android.os.Handler(android.os.Looper.getMainLooper()).post(command)))
                .subscribe(new io.reactivex.rxjava3.functions.Consumer() {
                    @Override
                    public void accept(Object o) {
                        onSystemPath((String) o);
                    }

                    // Runs on the main looper through the Handler-backed scheduler, so
                    // dispatchByMode can start activities and show toasts.
                    public void onSystemPath(String sysImgPath) {
                        dispatchByMode(context, mode, imgPath, sysImgPath);
                    }
                });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.melsabex.action.screenshot".equals(action)) {
            // Shows again the main portion that ScreenshotService hid before capturing; this
            // happens on success and failure alike.
            FloatWindowService.startRestoreMainPortion(context);
            // Shake detection is re-armed only when "is_shake_ss" is set and
            // "key_light_controller_view_visible" is not.
            if (MmkvStore.getBoolean("is_shake_ss", false)
                    && !MmkvStore.getBoolean("key_light_controller_view_visible", false)) {
                ShakeDetector.getInstance(context).registerSensor();
            }

            int resultCode = intent.getExtras().getInt(Screenshot.extraResult);
            String imgPath = intent.getExtras().getString(Screenshot.extraImgPath);
            // RESULT_OK with a null or empty path still counts as a failure and ends in the
            // failure toast.
            boolean success = (Screenshot.RESULT_OK == resultCode) && !TextUtils.isEmpty(imgPath);
            if (success) {
                int cropMethod = intent.getIntExtra(Screenshot.extraCropMethod, 0);
                Bundle bundle = intent.getBundleExtra(Screenshot.extraBundle);
                int mode = 0;
                if (bundle != null) {
                    mode = bundle.getInt("model", 0);
                }
                Logger.logLine(">>>>>>>>>mode=" + mode);
                Logger.logLine(">>>>>>>>>method=" + cropMethod);
                Logger.logLine(">>>>>>>>>imgPath=" + imgPath);

                // Example for method 3: on a 1080 x 2340 screen with a 120 navigation bar, a 1080
                // x 2460 image is processed, while a 1080 x 2340 image is dropped with no toast.
                // Other methods are always processed.
                if (cropMethod == 3) {
                    BitmapFactory.Options tempOptions = new BitmapFactory.Options();
                    tempOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imgPath, tempOptions);

                    int imgWidth = tempOptions.outWidth;
                    int imgHeight = tempOptions.outHeight;
                    int screenWidth = AppPrefs.getScreenWidth();
                    int screenHeight = AppPrefs.getScreenHeight();

                    if (imgWidth == screenWidth && imgHeight >= screenHeight + AppPrefs.getNavigationBarHeight()) {
                        processScreenshot(context, mode, imgPath);
                    }
                } else {
                    processScreenshot(context, mode, imgPath);
                }
            } else
            if (-7 == resultCode) {
                SetAccessibilityDialog.start(context);
            } else {
                ToastUtils.showCustomToast(MyApplication.getInstance(), AppStrings.ScreenshotPaths.failedMessage);
            }
        }
    }
}
