/*
 * Lets the user flip or rotate one picture in a CustomRotate view and save the result as a new
 * screenshot. The path arrives in the "ori_picture_path" extra that start packs, and initViews
 * loads it. rotaClick handles the back button, the four tool buttons and the confirm button. Each
 * tool click moves the view's image, marks the edit as modified, keeps at most one tool button
 * highlighted and updates two sign pairs that follow the orientation. Leaving by the back key, the
 * back button or a failed load reopens PictureProcessingActivity; only a confirmed edit that was
 * written to disk passes it a new path.
 */
package com.zalnolia.screenshot.activity.main;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnolia.screenshot.activity.common.MyBaseActivity;
import com.zalnolia.screenshot.application.MyApplication;
import com.zalnolia.screenshot.domain.ScreenshotStorage;
import com.zalnolia.screenshot.domain.SettingsStore;
import com.zalnolia.screenshot.domain.ToastUtils;
import com.zalnolia.screenshot.view.picturecustomview.CustomRotate;

import app.bitmap.effect.Logger;
import app.display.util.AppStrings;
import app.activity.ActivityStack;
import res.R;

public class PictureRotaActivity extends MyBaseActivity {
    /**
     * Set before the view operation of every tool click runs, so it stays true even when a flip
     * throws. Confirm saves only when this is true, so an untouched picture is not rewritten.
     */
    private boolean modified;
    /**
     * Holds the last saveBitmap result; the confirm branch writes it and reads it straight away.
     */
    private boolean saveSucceeded;
    // sign pairs that track the current flip/rotation state
    private int primarySignY;
    private int primarySignX;
    private int secondarySignY;
    private int secondarySignX;

    private RelativeLayout rootLayout;

    private CustomRotate rotateView;
    private LinearLayout flipVerticalLayout;
    private LinearLayout flipHorizontalLayout;
    private LinearLayout rotateLeftLayout;
    private LinearLayout rotateRightLayout;

    private String picturePath;
    private ImageView flipVerticalIcon;
    private TextView flipVerticalText;

    private ImageView flipHorizontalIcon;
    private TextView flipHorizontalText;

    private ImageView rotateLeftIcon;
    private TextView rotateLeftText;

    private ImageView rotateRightIcon;
    private TextView rotateRightText;

    /**
     * Resets the orientation state, binds the views and loads the picture. The primary pair starts
     * at Y -1, X 1 and the secondary pair at 1, 1, which are the starting points of the rotation
     * cycles below.
     */
    private void initViews() {
        this.primarySignY = -1;
        this.primarySignX = 1;
        this.secondarySignY = 1;
        this.secondarySignX = 1;
        this.modified = false;

        this.rotateView = resolveView(this.rotateView, R.id.fl_edit_content_container);

        // Must use the same key that start writes. With no path the view is left empty and the
        // buttons are still bound.
        this.picturePath = getIntent().getStringExtra("ori_picture_path");
        if (!TextUtils.isEmpty(picturePath)) {
            try {
                this.rotateView.setSrcPath(picturePath);
            } catch (Throwable e) {
                Logger.logPrint(AppStrings.HintStrings.hintText);
                System.gc();
                PictureProcessingActivity.start(true, picturePath);
                if (sdkVersion > 4) {
                    applyResumeAnimation();
                }
            }
        }
        this.flipVerticalLayout = resolveView(this.flipVerticalLayout, R.id.ll_flip_vertical);
        this.flipVerticalIcon = resolveView(this.flipVerticalIcon, R.id.iv_flip_vertical);
        this.flipVerticalText = resolveView(this.flipVerticalText, R.id.tv_flip_vertical);

        this.flipHorizontalLayout = resolveView(this.flipHorizontalLayout, R.id.ll_flip_horizontal);
        this.flipHorizontalIcon = resolveView(this.flipHorizontalIcon, R.id.iv_flip_horizontal);
        this.flipHorizontalText = resolveView(this.flipHorizontalText, R.id.tv_flip_horizontal);

        this.rotateLeftLayout = resolveView(this.rotateLeftLayout, R.id.ll_rotate_left);
        this.rotateLeftIcon = resolveView(this.rotateLeftIcon, R.id.iv_rotate_left);
        this.rotateLeftText = resolveView(this.rotateLeftText, R.id.tv_rotate_left);

        this.rotateRightLayout = resolveView(this.rotateRightLayout, R.id.ll_rotate_right);
        this.rotateRightIcon = resolveView(this.rotateRightIcon, R.id.iv_rotate_right);
        this.rotateRightText = resolveView(this.rotateRightText, R.id.tv_rotate_right);
    }

    /**
     * isFinish goes both to ActivityStack and into the extras, and the path is stored under the
     * key that initViews reads.
     */
    public static void start(boolean isFinish, String path) {
        Bundle extras = new Bundle();
        extras.putString("ori_picture_path", path);
        extras.putBoolean("isFinish", isFinish);
        ActivityStack.getInstance().startActivity(PictureRotaActivity.class, isFinish, extras);
    }

    @Override
    public void initContentView(Bundle savedInstanceState) {
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    /**
     * Acts only on the first event of a back press, so a held key fires once. It drops the edit:
     * it clears the txt file, reopens processing with the unedited original path and consumes the
     * event.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ScreenshotStorage.getInstance(MyApplication.getInstance()).clearTxtFile();
            PictureProcessingActivity.start(true, picturePath);
            if (sdkVersion > 4) {
                applyResumeAnimation();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public View getImmersiveView() {
        this.rootLayout = resolveView(this.rootLayout, R.id.rl_rotate_root);
        return this.rootLayout;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_picture_rota;
    }

    @Override
    protected String getStatisticsPageName() {
        return "rota";
    }

    protected boolean isEditPage() {
        return true;
    }

    /**
     * Single click handler for the screen's buttons, told apart by view id. Each tool branch first
     * resets the other three tool buttons to white and unselected, then toggles its own button:
     * selected shows grey text 0xFF909090 and unselected shows white. Clicking the same tool twice
     * removes the highlight, while the image still moves both times.
     */
    public void rotaClick(View view) {
        int id = view.getId();

        if (id == R.id.iv_rota_back) {
            ScreenshotStorage.getInstance(MyApplication.getInstance()).clearTxtFile();
            PictureProcessingActivity.start(true, picturePath);
            if (sdkVersion > 4) {
                applyResumeAnimation();
            }
        } else if (id == R.id.ll_flip_vertical) {
            //上下翻转
            this.flipHorizontalIcon.setImageResource(R.drawable.icon_rota_flip_horizontal);
            this.flipHorizontalText.setTextColor(Color.WHITE);
            this.flipHorizontalLayout.setSelected(false);

            this.rotateLeftIcon.setImageResource(R.drawable.icon_rota_rotate_left);
            this.rotateLeftText.setTextColor(Color.WHITE);
            this.rotateLeftLayout.setSelected(false);

            this.rotateRightIcon.setImageResource(R.drawable.icon_rota_rotate_right);
            this.rotateRightText.setTextColor(Color.WHITE);
            this.rotateRightLayout.setSelected(false);

            try {
                // An error while updating the button is swallowed, so the flip below still runs.
                if (this.flipVerticalLayout.isSelected()) {
                    this.flipVerticalIcon.setImageResource(R.drawable.icon_rota_flip_vertical);
                    this.flipVerticalText.setTextColor(Color.WHITE);
                    this.flipVerticalLayout.setSelected(false);
                } else {
                    this.flipVerticalIcon.setImageResource(R.drawable.icon_rota_flip_vertical);
                    this.flipVerticalText.setTextColor(0xFF909090);
                    this.flipVerticalLayout.setSelected(true);
                }
            } catch (Throwable e) {

            }

            this.modified = true;

            try {
                // A failure here is only logged, and the Y signs below are negated either way.
                this.rotateView.flip("y");
            } catch (Throwable e) {
                Logger.logLine("OOM--" + e);
            }
            // A vertical flip negates the Y sign of both pairs; for example, primary -1, 1 becomes
            // 1, 1.
            this.primarySignY = -this.primarySignY;
            this.secondarySignY = -this.secondarySignY;
        } else if (id == R.id.ll_flip_horizontal) {
            //左右翻转
            this.flipVerticalIcon.setImageResource(R.drawable.icon_rota_flip_vertical_unselected);
            this.flipVerticalText.setTextColor(Color.WHITE);
            this.flipVerticalLayout.setSelected(false);

            this.rotateLeftIcon.setImageResource(R.drawable.icon_rota_rotate_left);
            this.rotateLeftText.setTextColor(Color.WHITE);
            this.rotateLeftLayout.setSelected(false);

            this.rotateRightIcon.setImageResource(R.drawable.icon_rota_rotate_right);
            this.rotateRightText.setTextColor(Color.WHITE);
            this.rotateRightLayout.setSelected(false);

            try {
                if (this.flipHorizontalLayout.isSelected()) {
                    this.flipHorizontalIcon.setImageResource(R.drawable.icon_rota_flip_horizontal_unselected);
                    this.flipHorizontalText.setTextColor(Color.WHITE);
                    this.flipHorizontalLayout.setSelected(false);
                } else {
                    this.flipHorizontalIcon.setImageResource(R.drawable.icon_rota_flip_horizontal_unselected);
                    this.flipHorizontalText.setTextColor(0xFF909090);
                    this.flipHorizontalLayout.setSelected(true);
                }
            } catch (Throwable e) {

            }

            this.modified = true;

            try {
                this.rotateView.flip("x");
            } catch (Throwable e) {
                Logger.logLine("OOM--" + e);
            }
            // A horizontal flip negates the X sign of both pairs; for example, secondary 1, 1
            // becomes 1, -1.
            this.primarySignX = -this.primarySignX;
            this.secondarySignX = -this.secondarySignX;
        } else if (id == R.id.ll_rotate_left) {
            //向左旋转
            this.flipVerticalIcon.setImageResource(R.drawable.icon_rota_flip_vertical_unselected);
            this.flipVerticalText.setTextColor(Color.WHITE);
            this.flipVerticalLayout.setSelected(false);

            this.flipHorizontalIcon.setImageResource(R.drawable.icon_rota_flip_horizontal);
            this.flipHorizontalText.setTextColor(Color.WHITE);
            this.flipHorizontalLayout.setSelected(false);

            this.rotateRightIcon.setImageResource(R.drawable.icon_rota_rotate_right);
            this.rotateRightText.setTextColor(Color.WHITE);
            this.rotateRightLayout.setSelected(false);

            if (this.rotateLeftLayout.isSelected()) {
                this.rotateLeftIcon.setImageResource(R.drawable.icon_rota_rotate_left_unselected);
                this.rotateLeftText.setTextColor(Color.WHITE);
                this.rotateLeftLayout.setSelected(false);
            } else {
                this.rotateLeftIcon.setImageResource(R.drawable.icon_rota_rotate_left_unselected);
                this.rotateLeftText.setTextColor(0xFF909090);
                this.rotateLeftLayout.setSelected(true);
            }

            this.modified = true;

            this.rotateView.rotate(-90);
            // A left turn steps primary through -1,1 then -1,-1 then 1,-1 then 1,1 and back to
            // -1,1. From the start, two left turns give -1,-1 and then 1,-1, and four turns
            // restore the start.
            if (this.primarySignY == -1 && this.primarySignX == 1) {
                this.primarySignY = -1;
                this.primarySignX = -1;
            } else if (this.primarySignY == -1 && this.primarySignX == -1) {
                this.primarySignY = 1;
                this.primarySignX = -1;
            } else if (this.primarySignY == 1 && this.primarySignX == -1) {
                this.primarySignY = 1;
                this.primarySignX = 1;
            } else {
                this.primarySignY = -1;
                this.primarySignX = 1;
            }

            // The secondary pair cycles 1,1 then -1,1 then -1,-1 then 1,-1 and back. After a flip
            // it keeps moving through the same four states from wherever the flip left it.
            if(this.secondarySignY == 1 && this.secondarySignX == 1){
                this.secondarySignY = -1;
                this.secondarySignX = 1;
            } else if(this.secondarySignY == -1 && this.secondarySignX == 1) {
                this.secondarySignY = -1;
                this.secondarySignX = -1;
            } else if(this.secondarySignY == -1 && this.secondarySignX == -1) {
                this.secondarySignY = 1;
                this.secondarySignX = -1;
            } else {
                this.secondarySignY = 1;
                this.secondarySignX = 1;
            }
        } else if (id == R.id.ll_rotate_right) {
            //向右旋转
            this.flipVerticalIcon.setImageResource(R.drawable.icon_rota_flip_vertical_unselected);
            this.flipVerticalText.setTextColor(Color.WHITE);
            this.flipVerticalLayout.setSelected(false);

            this.flipHorizontalIcon.setImageResource(R.drawable.icon_rota_flip_horizontal);
            this.flipHorizontalText.setTextColor(Color.WHITE);
            this.flipHorizontalLayout.setSelected(false);

            this.rotateLeftIcon.setImageResource(R.drawable.icon_rota_rotate_left);
            this.rotateLeftText.setTextColor(Color.WHITE);
            this.rotateLeftLayout.setSelected(false);

            if (this.rotateRightLayout.isSelected()) {
                this.rotateRightIcon.setImageResource(R.drawable.icon_rota_rotate_right_unselected);
                this.rotateRightText.setTextColor(Color.WHITE);
                this.rotateRightLayout.setSelected(false);
            } else {
                this.rotateRightIcon.setImageResource(R.drawable.icon_rota_rotate_right_unselected);
                this.rotateRightText.setTextColor(0xFF909090);
                this.rotateRightLayout.setSelected(true);
            }

            this.modified = true;

            this.rotateView.rotate(90);

            // A right turn walks the primary cycle in the reverse order of the left one: -1,1 then
            // 1,1 then 1,-1 then -1,-1. One left turn followed by one right turn therefore
            // restores both pairs; for example, primary -1,1 goes to -1,-1 and then back to -1,1.
            if (this.primarySignY == -1 && this.primarySignX == 1) {
                this.primarySignY = 1;
                this.primarySignX = 1;
            } else if (this.primarySignY == 1 && this.primarySignX == 1) {
                this.primarySignY = 1;
                this.primarySignX = -1;
            } else if (this.primarySignY == 1 && this.primarySignX == -1) {
                this.primarySignY = -1;
                this.primarySignX = -1;
            } else {
                this.primarySignY = -1;
                this.primarySignX = 1;
            }

            // The secondary pair also runs backward here: 1,1 then 1,-1 then -1,-1 then -1,1.
            if(this.secondarySignY == 1 && this.secondarySignX == 1){
                this.secondarySignY = 1;
                this.secondarySignX = -1;
            } else if(this.secondarySignY == 1 && this.secondarySignX == -1) {
                this.secondarySignY = -1;
                this.secondarySignX = -1;
            } else if(this.secondarySignY == -1 && this.secondarySignX == -1) {
                this.secondarySignY = -1;
                this.secondarySignX = 1;
            } else {
                this.secondarySignY = 1;
                this.secondarySignX = 1;
            }
        } else if (id == R.id.iv_rota_enter) {
            // save the edited image and go back to processing
            if (this.modified) {
                // The edit goes to a fresh path from createScreenshotPath, not over picturePath.
                // The bitmap written is the view's base layer.
                String path = ScreenshotStorage.getInstance(MyApplication.getInstance()).createScreenshotPath();

                Bitmap bitmap = this.rotateView.getBmBaseLayer();

                saveSucceeded = ScreenshotStorage.getInstance(MyApplication.getInstance()).saveBitmap(path, bitmap);

                // Only a written file is marked changed and reopened in processing; a failed write
                // keeps this screen and its edit.
                if (saveSucceeded) {
                    SettingsStore.getInstance(MyApplication.getInstance()).setCompiled(true);
                    PictureProcessingActivity.start(true, path);
                    if (sdkVersion > 4) {
                        applyResumeAnimation();
                    }
                } else {
                    ToastUtils.showStyledToast(MyApplication.getInstance(), AppStrings.ScreenshotPaths.failedMessage);
                }
            } else {
                // With no tool clicked since the screen opened, confirm only shows the
                // unchanged-picture toast and stays on this screen.
                ToastUtils.showStyledToast(MyApplication.getInstance(), AppStrings.DialogStrings.unchangedMessage);
            }
        }
    }
}
