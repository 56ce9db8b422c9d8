/*
 * Loads the picture named by the launch path into a CustomMosaic view. The user paints mosaic
 * strokes in one of four levels, erases them back toward the source, adjusts stroke strength,
 * undoes, and saves the result to a new storage path. The view reports each stroke start through
 * onStrokeStart, which closes open panels and re-enables saving. level remembers the last chosen
 * style so that turning the eraser off can restore it, and erasing tracks the eraser toggle.
 * Saving writes the view's bitmap, marks settings compiled and opens PictureProcessingActivity on
 * the new file; back reopens it on the original path.
 */
package com.zalnolia.screenshot.activity.main;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.bitmap.effect.Logger;
import app.display.util.AppStrings.HintStrings;
import app.display.util.AppStrings.ScreenshotPaths;

import com.zalnolia.screenshot.activity.common.MyBaseActivity;
import com.zalnolia.screenshot.application.MyApplication;
import com.zalnolia.screenshot.domain.ScreenshotStorage;
import com.zalnolia.screenshot.domain.SettingsStore;
import com.zalnolia.screenshot.domain.ToastUtils;
import com.zalnolia.screenshot.view.picturecustomview.CustomMosaic;

import app.activity.ActivityStack;
import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;

/**
 * Screen that paints mosaic strokes over a loaded picture and saves the result as a new file.
 * canSave starts true, turns false on undo, and turns true again with the next stroke or when the
 * size button is pressed.
 */
public class PictureMosaicActivity extends MyBaseActivity implements
        CustomMosaic.OnStrokeStartListener {
    /**
     * Drawing surface. It receives the source bitmap, style, stroke size and strength, and reports
     * stroke starts back to this activity.
     */
    private CustomMosaic mosaic;

    private RelativeLayout brushPanel;
    private LinearLayout strengthPanel;
    private SeekBar strengthSeekBar;
    private String originalPicturePath;
    private boolean saved;

    private ImageView brushIcon, sizeIcon, effectIcon;
    private TextView brushLabel, sizeLabel, effectLabel;
    private LinearLayout effectButton;

    /**
     * Gate for the OK button. When it is false, OK does nothing at all and shows no message.
     */
    private boolean canSave;
    /**
     * Last style chosen through applyLevel, from 0 to 3. It starts at 0, matching setMosaicType(0)
     * in initViews.
     */
    private int level;
    /**
     * True while the eraser toggle is on; it decides which type is set on the next effect press.
     */
    private boolean erasing;

    private Bitmap originalBitmap;
    private RelativeLayout topBar;


    /**
     * Returns all three menu items to the white unselected look and deselects the effect button.
     * erasing is not changed here.
     */
    private void resetMenuIcons() {
        brushIcon.setImageResource(DrawableRes.mosaic_brush_normal);
        brushLabel.setTextColor(0xffffffff);
        sizeIcon.setImageResource(DrawableRes.mosaic_size_normal);
        sizeLabel.setTextColor(0xffffffff);
        effectIcon.setImageResource(DrawableRes.mosaic_effect_normal);
        effectLabel.setTextColor(0xffffffff);
        effectButton.setSelected(false);
    }

    private void initViews() {
        mosaic = resolveView(mosaic, IdRes.fr_picture_mosaic_view_id);
        mosaic.setTouchListener(this);

        originalPicturePath = getIntent().getStringExtra("ori_picture_path");

        // If loading throws, the error is logged, a collection is requested and the screen
        // finishes. originalBitmap then stays null, so setSourceBitmap is skipped.
        try {
            originalBitmap = ScreenshotStorage.getInstance(PictureMosaicActivity.this)
                    .loadBitmap(originalPicturePath);
        } catch (Throwable t) {
            Logger.logPrint(HintStrings.hintText);
            System.gc();
            finish();
            if (sdkVersion > 4)
                applyResumeAnimation();
        }

        if (originalBitmap != null) {
            try {
                mosaic.setSourceBitmap(originalBitmap);
            } catch (Throwable t) {
                Logger.logPrint(HintStrings.hintText);
                System.gc();
                finish();
                if (sdkVersion > 4)
                    applyResumeAnimation();
            }
        }

        strengthPanel = resolveView(strengthPanel, IdRes.fr_picture_mosaic_strength_layer_id);
        brushPanel = resolveView(brushPanel, IdRes.fr_picture_mosaic_layer_id);
        strengthSeekBar = resolveView(strengthSeekBar, IdRes.fr_picture_mosaic_strength_seekbar_id);
        // The strength bar runs from 0 to 100 and starts at 25. This happens before
        // setupStrengthSeekBar attaches the listener, so the start value is not pushed to the
        // view.
        strengthSeekBar.setMax(100);
        strengthSeekBar.setProgress(25);

        brushIcon = resolveView(brushIcon, IdRes.fr_picture_mosaic_choose_icon_id);
        brushLabel = resolveView(brushLabel, IdRes.fr_picture_mosaic_choose_label_id);
        sizeIcon = resolveView(sizeIcon, IdRes.fr_picture_mosaic_size_icon_id);
        sizeLabel = resolveView(sizeLabel, IdRes.fr_picture_mosaic_size_label_id);
        effectIcon = resolveView(effectIcon, IdRes.fr_picture_mosaic_effect_icon_id);
        effectLabel = resolveView(effectLabel, IdRes.fr_picture_mosaic_effect_label_id);
        effectButton = resolveView(effectButton, IdRes.fr_picture_mosaic_effect_id);
//判断是否可以保存
        canSave = true;
//添加马赛克
        mosaic.setMoveEnabled(true);
        mosaic.setMosaicType(0);
//不显示大小调节栏
        strengthPanel.setVisibility(View.GONE);
    }

    /**
     * One bar has two outputs. While dragging, each change sets the small bitmap to half the
     * progress; only on release is the full progress sent as the stroke size. For example,
     * progress 25 gives setSmallBitmap(12) during the drag and setStrokeSize(25) on release.
     */
    private void setupStrengthSeekBar() {
        strengthSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        int progress = seekBar.getProgress();
                        mosaic.setStrokeSize(progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        mosaic.setSmallEnabled(true);
                        mosaic.setSmallBitmap(progress / 2);// 0->50
                        mosaic.invalidate();
                    }
                });
    }

    /**
     * Records the style for later eraser toggles and clears erasing, so a level pick leaves the
     * eraser off and the next effect press turns it on. If the view throws while switching, the
     * screen finishes as in initViews. The strength panel is hidden; the brush panel is left as it
     * is.
     */
    private void applyLevel(int index) {
        level = index;
        erasing = false;
        try {
            mosaic.setMosaicType(index);
        } catch (Throwable t) {
            Logger.logPrint(HintStrings.hintText);
            System.gc();
            finish();
            if (sdkVersion > 4)
                applyResumeAnimation();
        }
        strengthPanel.setVisibility(View.GONE);
    }

    /**
     * 启动该Activity的方法
     *
     * @param isFinish 是否结束之前的Activity
     * @param PicPath  图片的路径
     */
    public static void launch(boolean isFinish, String PicPath) {
        Bundle bundle = new Bundle();
        bundle.putString("ori_picture_path", PicPath);
        bundle.putBoolean("isFinish", isFinish);
        ActivityStack.getInstance().startActivity(PictureMosaicActivity.class, isFinish, bundle);
    }

    @Override
    public void initContentView(Bundle savedInstanceState) {
        // Order matters: initViews resolves strengthSeekBar and sets its start value before
        // setupStrengthSeekBar adds the listener.
        initViews();
        setupStrengthSeekBar();
    }

    @Override
    public void onStrokeStart() {
        // A new stroke closes both panels and resets the menu, so neither stays open while
        // painting, and gives something to save again.
        canSave = true;
        brushPanel.setVisibility(View.GONE);
        strengthPanel.setVisibility(View.GONE);
        resetMenuIcons();
    }

    //点击处理
    public void btClick(View view) {
        // Every click re-enables moving.
        mosaic.setMoveEnabled(true);
        int id = view.getId();

        if (id == IdRes.fr_picture_mosaic_undo_id) {//撤销

            // After an undo, the OK button does nothing until the next stroke. The chosen style
            // stays, so the next stroke paints it again.
            canSave = false;
            mosaic.resetResult();
            mosaic.invalidate();

        } else if (id == IdRes.fr_picture_mosaic_back_id) {//返回上一层
            // Discards the strokes: the processing screen is reopened on originalPicturePath
            // before this one finishes.
            ScreenshotStorage.getInstance(MyApplication.getInstance()).clearTxtFile();
            PictureProcessingActivity.start(true, originalPicturePath);
            finish();
            if (sdkVersion > 4)
                applyResumeAnimation();

        } else if (id == IdRes.fr_picture_mosaic_choose_bt_id) {//马赛克笔刷选择图形

            resetMenuIcons();
            strengthPanel.setVisibility(View.GONE);
            // Toggles the brush panel; the strength panel is hidden first, so only one panel is
            // open.
            if (brushPanel.getVisibility() == View.GONE) {
                brushPanel.setVisibility(View.VISIBLE);
                brushIcon.setImageResource(DrawableRes.mosaic_brush_selected);
                brushLabel.setTextColor(0xff909090);
            } else {
                brushPanel.setVisibility(View.GONE);
                brushIcon.setImageResource(DrawableRes.mosaic_brush_normal);
                brushLabel.setTextColor(0xffffffff);
            }

        } else if (id == IdRes.fr_picture_mosaic_size_bt_id) {//笔刷大小调节

            resetMenuIcons();
            canSave = true;

            brushPanel.setVisibility(View.GONE);

            // Toggles the strength panel after hiding the brush panel, so the two are never open
            // together.
            if (strengthPanel.getVisibility() == View.GONE) {
                strengthPanel.setVisibility(View.VISIBLE);
                sizeIcon.setImageResource(DrawableRes.mosaic_size_selected);
                sizeLabel.setTextColor(0xff909090);
            } else {
                strengthPanel.setVisibility(View.GONE);
                sizeIcon.setImageResource(DrawableRes.mosaic_size_normal);
                sizeLabel.setTextColor(0xffffffff);
            }

        } else if (id == IdRes.fr_picture_mosaic_effect_id) {//切换画笔,是否启用橡皮

            brushPanel.setVisibility(View.GONE);
            brushIcon.setImageResource(DrawableRes.mosaic_brush_normal);
            brushLabel.setTextColor(0xffffffff);
            strengthPanel.setVisibility(View.GONE);

            sizeIcon.setImageResource(DrawableRes.mosaic_size_normal);
            sizeLabel.setTextColor(0xffffffff);

            brushPanel.setVisibility(View.GONE);
            strengthPanel.setVisibility(View.GONE);

            // erasing holds this toggle, as a stroke resets the button's look: on paints the source
            // back (type -1), off returns to the last level chosen through applyLevel.
            if (erasing) {
                effectIcon.setImageResource(DrawableRes.mosaic_effect_normal);
                effectLabel.setTextColor(0xffffffff);
                effectButton.setSelected(false);
            } else {
                effectIcon.setImageResource(DrawableRes.mosaic_effect_selected);
                effectLabel.setTextColor(0xff909090);
                effectButton.setSelected(true);
            }
            erasing = effectButton.isSelected();
            // Example: after applyLevel(2), a first press sets type -1 and a second press sets
            // type 2 again.
            mosaic.setMosaicType(erasing ? -1 : level);
        } else if (id == IdRes.fr_picture_mosaic_ok_id) {//保存更改的图片
            if (canSave) {
                brushPanel.setVisibility(View.GONE);
                strengthPanel.setVisibility(View.GONE);

                String path = ScreenshotStorage.getInstance(MyApplication.getInstance())
                        .createScreenshotPath();
                // The view's current bitmap, with its strokes, is written to a newly created path;
                // originalPicturePath is not passed to saveBitmap.
                Bitmap finalBitmap = mosaic.getBitmap();

                saved = ScreenshotStorage.getInstance(MyApplication.getInstance())
                            .saveBitmap(path, finalBitmap);

                // Only a written file is marked changed and opened; a failed write keeps the
                // screen and its strokes.
                if (saved) {
                    SettingsStore.getInstance(MyApplication.getInstance()).setCompiled(true);
                    PictureProcessingActivity.start(true, path);
                    if (sdkVersion > 4)
                        applyResumeAnimation();
                } else {
                    ToastUtils.showStyledToast(MyApplication.getInstance(), ScreenshotPaths.failedMessage);
                }
            }
        } else if (id == IdRes.fr_picture_mosaic_level_low_id) {
            // The four level buttons map to styles 0 to 3, in order from low to highest.
            applyLevel(0);
        } else if (id == IdRes.fr_picture_mosaic_level_middle_id) {
            applyLevel(1);
        } else if (id == IdRes.fr_picture_mosaic_level_height_id) {
            applyLevel(2);
        } else if (id == IdRes.fr_picture_mosaic_level_highest_id) {
            applyLevel(3);
        }
    }

    @Override
    protected void onDestroy() {
        // Base teardown runs first, then the loaded source is recycled if it is still live and a
        // collection is requested.
        super.onDestroy();
        if (originalBitmap != null) {
            if (!originalBitmap.isRecycled()) {
                originalBitmap.recycle();
                originalBitmap = null;
            }
        }
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled here; repeats fall through to super. It discards
        // strokes in the same way as the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ScreenshotStorage.getInstance(MyApplication.getInstance()).clearTxtFile();
            PictureProcessingActivity.start(true, originalPicturePath);
            if (sdkVersion > 4)
                applyResumeAnimation();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public View getImmersiveView() {
        return topBar = resolveView(topBar, IdRes.fr_picture_mosaic_all_id);
    }

    @Override
    public int getLayoutResId() {
        return LayoutRes.activity_picture_mosaic;
    }

    @Override
    protected String getStatisticsPageName() {
        return "mosaic";
    }

    @Override
    protected boolean shouldUseImmersive() {
        return true;
    }
}
