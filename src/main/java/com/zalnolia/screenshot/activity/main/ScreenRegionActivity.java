/*
 * Crops a just-taken screenshot and then either keeps or discards it. initCropView loads the
 * picture at ori_picture_path, fits it to the screen size and hands it to the crop view. Cancel
 * and back delete both the media entry at sys_picture_path and the stored file. Confirm writes the
 * cropped image over ori_picture_path and swaps the media entry for that file. It then either
 * opens the screenshot list or closes every activity, depending on the sk_after_do setting.
 */
package com.zalnolia.screenshot.activity.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import app.bitmap.effect.Logger;
import app.device.TempDataHolder;
import app.display.util.AppPrefs;
import app.display.util.AppStrings;
import app.display.util.MmkvStore;
import res.IdRes;
import res.LayoutRes;
import app.activity.ActivityStack;

import com.edmodo.cropper.CropImageView;
import com.zalnolia.screenshot.activity.common.MyBaseActivity;
import com.zalnolia.screenshot.activity.main.image.SingleImageDisplayActivity;
import com.zalnolia.screenshot.application.MyApplication;
import com.zalnolia.screenshot.domain.ScreenshotStorage;
import com.zalnolia.screenshot.domain.ToastUtils;

import java.util.List;

public class ScreenRegionActivity extends MyBaseActivity {

    private RelativeLayout rl_content;
    private CropImageView cp_image;
    private String oriPicturePath;
    private String sysPicturePath;
    private Bitmap croppedBitmap;
    private Bitmap bitmap;
    private boolean cropSaved;

    /**
     * If loading returns null, the crop view is left without an image.
     */
    private void initCropView() {
        this.cp_image = resolveView(this.cp_image, IdRes.cropView);

        Intent intent = getIntent();
        oriPicturePath = intent.getStringExtra("ori_picture_path");
        sysPicturePath = intent.getStringExtra("sys_picture_path");
        if ((bitmap = ScreenshotStorage.getInstance(MyApplication.getInstance())
            .loadBitmap(this.oriPicturePath)) != null) {
            bitmap = ScreenshotStorage.getInstance(MyApplication.getInstance()).scaleBitmap(bitmap,
                AppPrefs.getScreenWidth(),
                AppPrefs.getScreenHeight());
            this.cp_image.setImageBitmap(bitmap);
        }
    }

    /**
     * Removes both copies of the capture: the media store entry and the file at the original path.
     */
    private void discardPictures() {
        ScreenshotStorage.getInstance(MyApplication.getInstance()).deleteMediaUri(sysPicturePath);
        ScreenshotStorage.getInstance(MyApplication.getInstance()).deleteStorageFile(oriPicturePath);
    }

    @Override
    public void initContentView(Bundle arguments) {
        Logger.logLine(">>>>>>>>>method=onInitRootView");
        initCropView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first press of back discards the capture and closes the screen, as cancel does.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            discardPictures();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.logLine(">>>>>>>>>method=onResume");
    }

    @Override
    public View getImmersiveView() {
        this.rl_content = resolveView(this.rl_content, IdRes.rootLayout);
        return rl_content;
    }

    @Override
    public int getLayoutResId() {
        // Hides the status bar while cropping.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return LayoutRes.regionLayout;
    }

    /**
     * Click handler for the cancel and confirm buttons, matched by view id.
     */
    public void regionClick(View v) {
        int id = v.getId();
        if (id == IdRes.cancelButton) {
            discardPictures();
            finish();
        } else if (id == IdRes.confirmButton) {
            // A crop exception is only logged; with no cropped bitmap, confirm returns and the
            // screen stays open.
            try {
                croppedBitmap = this.cp_image.getCroppedImage();
            } catch (Exception ex) {
                Logger.logStackTrace(ex);
            }
            if (croppedBitmap == null) {
                return;
            }
            // The crop replaces the file in place, so the media entry from the system path is
            // removed and a new one is inserted for the saved file.
            cropSaved = ScreenshotStorage.getInstance(MyApplication.getInstance())
                .saveBitmap(oriPicturePath, croppedBitmap);
            if (cropSaved) {
                ScreenshotStorage.getInstance(MyApplication.getInstance()).deleteMediaUri(sysPicturePath);
                ScreenshotStorage.getInstance(MyApplication.getInstance()).insertImageToMedia(oriPicturePath);
                ToastUtils.showStyledToast(MyApplication.getInstance(),
                    AppStrings.ScreenshotPaths.savedMessage);
            } else {
                ToastUtils.showStyledToast(MyApplication.getInstance(),
                    AppStrings.ScreenshotPaths.failedMessage);
            }

            // Runs after either toast. With sk_after_do at 1, or unset, the current screenshot
            // list is stored in TempDataHolder and the viewer opens on the cropped file; any other
            // value finishes the whole activity stack.
            if (MmkvStore.getInt("sk_after_do", 1) == 1) {
                List list = ScreenshotStorage.getInstance(MyApplication.getInstance())
                    .listScreenshotPaths();
                TempDataHolder.getInstance().put("pictureList", list, true);
                SingleImageDisplayActivity.openPictureList(true, (java.util.ArrayList) list, this.oriPicturePath);
                if (sdkVersion > 4) {
                    applyExitAnimation();
                }
            } else {
                ActivityStack.getInstance().finishAll();
            }
        }
    }

    @Override
    protected String getStatisticsPageName() {
        return "region";
    }

}
