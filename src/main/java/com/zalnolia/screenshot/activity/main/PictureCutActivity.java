package com.zalnolia.screenshot.activity.main;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.edmodo.cropper.CropImageView;
import com.zalnolia.screenshot.R;
import com.zalnolia.screenshot.activity.common.MyBaseActivity;
import com.zalnolia.screenshot.application.MyApplication;
import com.zalnolia.screenshot.domain.ScreenshotStorage;
import com.zalnolia.screenshot.domain.SettingsStore;
import com.zalnolia.screenshot.domain.ToastUtils;

import app.bitmap.effect.Logger;
import app.display.util.AppStrings;
import app.activity.ActivityStack;

/**
 * Crop editor for one picture. The picture path arrives as the "ori_picture_path" extra. Every
 * exit leads back to PictureProcessingActivity: leaving passes the original path, and saving
 * passes the path of the newly written crop.
 */
public class PictureCutActivity extends MyBaseActivity {

    private RelativeLayout rootLayout;
    private CropImageView cropView;
    private String picturePath;
    private Bitmap bitmap;

    /**
     * The path is read back by initContentView under the same key.
     */
    public static void start(boolean isFinish, String path) {
        Bundle extras = new Bundle();
        extras.putString("ori_picture_path", path);
        extras.putBoolean("isFinish", isFinish);
        ActivityStack.getInstance().startActivity(PictureCutActivity.class, isFinish, extras);
    }

    @Override
    public void initContentView(Bundle savedInstanceState) {
        this.cropView = resolveView(this.cropView, R.id.cut_crop_view);

        this.picturePath = getIntent().getStringExtra("ori_picture_path");
        if (!TextUtils.isEmpty(picturePath)) {
            // The picture is cropped at full size. A picture too large for memory sends the user
            // back to processing on the same path.
            try {
                this.bitmap = ScreenshotStorage.getInstance(MyApplication.getInstance()).loadBitmap(picturePath);
                if (this.bitmap != null) {
                    this.cropView.setImageBitmap(this.bitmap);
                }
            } catch (Throwable e) {
                Logger.logPrint(AppStrings.HintStrings.hintText);
                System.gc();
                PictureProcessingActivity.start(true, picturePath);
                if (sdkVersion > 4) {
                    applyResumeAnimation();
                }
            }
        }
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

    /**
     * Back drops the crop, the same as the back button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            leave();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void leave() {
        ScreenshotStorage.getInstance(MyApplication.getInstance()).clearTxtFile();
        PictureProcessingActivity.start(true, picturePath);
        if (sdkVersion > 4) {
            applyResumeAnimation();
        }
    }

    @Override
    public View getImmersiveView() {
        this.rootLayout = resolveView(this.rootLayout, R.id.cut_root);
        return this.rootLayout;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_picture_cut;
    }

    @Override
    protected String getStatisticsPageName() {
        return "cut";
    }

    /**
     * Handles the back and done buttons by view id.
     */
    public void cutClick(View view) {
        int id = view.getId();

        if (id == R.id.cut_back) {
            leave();
        } else if (id == R.id.cut_ok) {
            Bitmap cropped = null;
            if (this.bitmap != null) {
                try {
                    cropped = this.cropView.getCroppedImage();
                } catch (Throwable e) {
                    Logger.logStackTrace(e);
                }
            }
            // A crop window covering the whole picture changes nothing, so as in the other
            // editors only a toast is shown and the screen stays open.
            if (cropped == null || (cropped.getWidth() == this.bitmap.getWidth()
                    && cropped.getHeight() == this.bitmap.getHeight())) {
                ToastUtils.showStyledToast(MyApplication.getInstance(), AppStrings.DialogStrings.unchangedMessage);
                return;
            }

            // The crop goes to a fresh path, so the source file is not overwritten.
            String path = ScreenshotStorage.getInstance(MyApplication.getInstance()).createScreenshotPath();
            if (ScreenshotStorage.getInstance(MyApplication.getInstance()).saveBitmap(path, cropped)) {
                SettingsStore.getInstance(MyApplication.getInstance()).setCompiled(true);
                PictureProcessingActivity.start(true, path);
                if (sdkVersion > 4) {
                    applyResumeAnimation();
                }
            } else {
                ToastUtils.showStyledToast(MyApplication.getInstance(), AppStrings.ScreenshotPaths.failedMessage);
            }
        }
    }
}
