/*
 * Shows and edits the screenshot settings: the action after a capture, image format, shake and
 * sound switches, capture delay, save folder and save-to-album. initViews reads each value from
 * MmkvStore, AppPrefs and SettingsStore and draws the matching views. setClick, the seek bar
 * listener and onActivityResult write changes back to those same stores and redraw, so the stores
 * hold the state and the screen is rebuilt from them on each launch. In each two-button group the
 * chosen button is unclickable, so only the other one reacts. The back button and back key both
 * return to HomeActivity.
 */
package com.zalnolia.screenshot.activity.main;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalnolia.screenshot.R;
import com.zalnolia.screenshot.activity.common.MyBaseActivity;
import com.zalnolia.screenshot.application.MyApplication;
import com.zalnolia.screenshot.domain.ScreenshotStorage;
import com.zalnolia.screenshot.domain.SettingsStore;
import com.zalnolia.screenshot.domain.ToastUtils;
import com.zalnolia.screenshot.view.screencustonview.SettingAnimationView;

import app.bitmap.effect.DeviceUtils;
import app.bitmap.effect.FilePathUtil;
import app.bitmap.effect.Logger;
import app.device.DeviceHelper;
import app.display.util.AppPrefs;
import app.display.util.AppStrings;
import app.display.util.MmkvStore;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import app.activity.ActivityStack;
import org.ixrotor.android.lib.permission.PermissionCallback;
import org.ixrotor.android.lib.permission.PermissionItem;
import org.ixrotor.android.lib.permission.PermissionManager;

public class ScreenSettingActivity extends MyBaseActivity {
    private ViewGroup contentGroup;
    private RelativeLayout rootLayout;
    private SettingAnimationView afterActionAnimView;
    private SettingAnimationView formatAnimView;
    private TextView afterActionLabel;
    private TextView formatLabel;
    private TextView savePathLabel;
    private ImageButton afterOption1Button;
    private ImageButton afterOption2Button;
    private ImageButton formatPngButton;
    private ImageButton formatJpgButton;
    private ImageButton shakeButton;
    private ImageButton soundButton;
    private ImageButton permissionButton;
    private ImageButton photoPickButton;
    private SeekBar delaySeekBar;
    /**
     * Set only in onActivityResult and kept between picks, so a pick whose path cannot be resolved
     * leaves the earlier values in place.
     */
    private String savePath;
    private String saveFolderName;
    /**
     * Index order is notify, save, PNG, JPG; initViews hands the after-action view indexes 0 then
     * 1 and the format view 3 then 2.
     */
    private int[] animationResIds;

    /**
     * The finish flag is passed to startActivity and also stored in the extras as "isFinish".
     */
    public static void start(boolean finish) {
        Bundle args = new Bundle();
        args.putBoolean("isFinish", finish);
        ActivityStack.getInstance().startActivity(ScreenSettingActivity.class, finish, args);
    }

    @Override
    public View getImmersiveView() {
        rootLayout = resolveView(rootLayout, R.id.rl_root_view);
        return this.rootLayout;
    }

    @Override
    public int getLayoutResId() {
        // Setting the flag inside this getter means any caller of getLayoutResId also turns
        // immersive mode on.
        this.immersiveEnabled = true;
        return R.layout.activity_screen_setting;
    }

    @Override
    public void initContentView(Bundle bundle) {
        // delaySeekBar is assigned only in initViews, so the listener can be attached only after
        // it runs.
        initViews();
        setSeekBarListener();
    }

    private void initViews() {
        contentGroup = resolveView(contentGroup, R.id.ll_content);
        // INVISIBLE hides the content but keeps its layout space, and every view below is still
        // set up and bound.
        if (DeviceUtils.isHuaweiIdeaHub()) {
            contentGroup.setVisibility(View.INVISIBLE);
        }
        animationResIds = new int[]{
                R.drawable.ic_setting_noty_selected, R.drawable.ic_setting_save_selected,
                R.drawable.ic_setting_png_selected, R.drawable.ic_setting_jpg_selected
        };
        afterActionAnimView = resolveView(afterActionAnimView, R.id.option_after_do_anim);
        afterActionAnimView.setDrawables(animationResIds[0], animationResIds[1]);
        afterActionLabel = resolveView(afterActionLabel, R.id.option_after_do_info);
        afterOption1Button = resolveView(afterOption1Button, R.id.btn_after_do_option1);
        afterOption2Button = resolveView(afterOption2Button, R.id.btn_after_do_option2);
        formatAnimView = resolveView(formatAnimView, R.id.option_format_anim);
        formatAnimView.setDrawables(animationResIds[3], animationResIds[2]);
        formatLabel = resolveView(formatLabel, R.id.option_format_info);
        formatPngButton = resolveView(formatPngButton, R.id.btn_format_option1);
        formatJpgButton = resolveView(formatJpgButton, R.id.btn_format_option2);

        // An unset key reads as 1 (notify); only a stored 2 selects save-to-album, and any other
        // value is shown and handled like 1 here and in the branch below.
        afterActionLabel.setText(MmkvStore.getInt("sk_after_do", 1) == 1 ?
                R.string.str_after_do_noty : R.string.str_after_do_save_album);
        // The format's toString is both shown and compared with "JPG" below, so any value other
        // than "JPG" is treated as PNG.
        formatLabel.setText(AppPrefs.getImageFormat().toString());

        if (MmkvStore.getInt("sk_after_do", 1) == 2) {
            // The selected button is made unclickable so tapping the current choice does nothing;
            // setClick re-enables it when the other option is picked.
            afterOption2Button.setClickable(false);
            afterOption1Button.setBackgroundResource(R.drawable.ic_button_left_normal);
            afterOption2Button.setBackgroundResource(R.drawable.ic_button_right_selected);
            // The rotation arguments for each state are repeated in setClick, so change both
            // places together. The format pair below maps the other way round: JPG, the right
            // button, uses (180, 90, 1), so its drawables are set JPG first.
            afterActionAnimView.animateRotation(0, 90, 0);
        } else {
            afterOption1Button.setClickable(false);
            afterOption2Button.setBackgroundResource(R.drawable.ic_button_right_normal);
            afterOption1Button.setBackgroundResource(R.drawable.ic_button_left_selected);
            afterActionAnimView.animateRotation(180, 90, 1);
        }

        if (AppPrefs.getImageFormat().toString().equals("JPG")) {
            formatJpgButton.setClickable(false);
            formatPngButton.setBackgroundResource(R.drawable.ic_button_left_normal);
            formatJpgButton.setBackgroundResource(R.drawable.ic_button_right_selected);
            formatAnimView.animateRotation(180, 90, 1);
        } else {
            formatPngButton.setClickable(false);
            formatJpgButton.setBackgroundResource(R.drawable.ic_button_right_normal);
            formatPngButton.setBackgroundResource(R.drawable.ic_button_left_selected);
            formatAnimView.animateRotation(0, 90, 0);
        }

        shakeButton = resolveView(shakeButton, R.id.btn_setting_shake);
        soundButton = resolveView(soundButton, R.id.btn_setting_sound);
        permissionButton = findViewById(R.id.btn_setting_permission);

        // An unset "sk_shake" counts as on, the same default setClick reads when toggling.
        if (MmkvStore.getBoolean("sk_shake", true)) {
            shakeButton.setBackgroundResource(R.drawable.btn_open);
        } else {
            shakeButton.setBackgroundResource(R.drawable.btn_close);
        }

        if (AppPrefs.isSoundEnabled()) {
            soundButton.setBackgroundResource(R.drawable.btn_open);
        } else {
            soundButton.setBackgroundResource(R.drawable.btn_close);
        }

        delaySeekBar = resolveView(delaySeekBar, R.id.seekBar_delay);
        // Max 60 gives three stops, 0, 30 and 60, for delays 2500, 3500 and 4500; a stored delay
        // matching neither 4500 nor 3500 shows at 0.
        delaySeekBar.setMax(60);
        if (AppPrefs.getDelay() == 4500) {
            delaySeekBar.setProgress(60);
        } else if (AppPrefs.getDelay() == 3500) {
            delaySeekBar.setProgress(30);
        } else {
            delaySeekBar.setProgress(0);
        }

        photoPickButton = resolveView(photoPickButton, R.id.btn_setting_photoset);
        savePathLabel = resolveView(savePathLabel, R.id.option_photo_path_info);
        // Shows the short folder name that onActivityResult stores, not the full save path.
        savePathLabel.setText(SettingsStore.getInstance(MyApplication.getInstance()).getIncompletePath());
        if (DeviceHelper.isPhotoPickerBlocked(this)) {
            // An unclickable button never reaches setClick, so the picker cannot be opened from
            // it.
            photoPickButton.setClickable(false);
            photoPickButton.setBackgroundResource(R.drawable.ic_photo_path_disabled);
        } else {
            photoPickButton.setBackgroundResource(R.drawable.ic_photo_path_normal);
        }

        // The switch shows on only when storage permission is held and the save-to-album
        // preference is set.
        if (ScreenshotStorage.getInstance(this).hasStoragePermission() && AppPrefs.isSaveToAlbum()) {
            permissionButton.setBackgroundResource(R.drawable.btn_open);
        } else {
            permissionButton.setBackgroundResource(R.drawable.btn_close);
        }
    }

    private void setSeekBarListener() {
        delaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Snap the thumb to one of three delay steps and store the matching delay
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // Thresholds 20 and 40 split the bar: releasing at 45 snaps to 60 and stores 4500,
                // at 25 snaps to 30 and stores 3500, at 19 snaps to 0 and stores 2500.
                if (progress >= 40) {
                    delaySeekBar.setProgress(60);
                    AppPrefs.setDelay(4500);
                } else if (progress >= 20) {
                    delaySeekBar.setProgress(30);
                    AppPrefs.setDelay(3500);
                } else {
                    delaySeekBar.setProgress(0);
                    AppPrefs.setDelay(2500);
                }
            }
        });
    }

    /**
     * Routes clicks by view id; each settings branch writes the store and redraws the matching
     * views together, so the two stay in step.
     */
    public void setClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_setting_back) {
            HomeActivity.startHome(true, 0, null);
            if (sdkVersion > 4) {
                applyResumeAnimation();
            }
        } else if (id == R.id.btn_setting_about) {
            AboutActivity.start(false);
            if (sdkVersion > 4) {
                applyExitAnimation();
            }
        } else if (id == R.id.btn_after_do_option1) {
            // The label comes from AppStrings here but from string resources in initViews, so both
            // texts must name the same option.
            afterActionLabel.setText(AppStrings.LabelStrings.notifyAndView);
            MmkvStore.putInt("sk_after_do", 1);
            afterOption2Button.setClickable(true);
            afterOption1Button.setClickable(false);
            afterOption2Button.setBackgroundResource(R.drawable.ic_button_right_normal);
            afterOption1Button.setBackgroundResource(R.drawable.ic_button_left_selected);
            afterActionAnimView.animateRotation(180, 90, 1);
        } else if (id == R.id.btn_after_do_option2) {
            afterActionLabel.setText(AppStrings.LabelStrings.saveToAlbum);
            MmkvStore.putInt("sk_after_do", 2);
            afterOption1Button.setClickable(true);
            afterOption2Button.setClickable(false);
            afterOption1Button.setBackgroundResource(R.drawable.ic_button_left_normal);
            afterOption2Button.setBackgroundResource(R.drawable.ic_button_right_selected);
            afterActionAnimView.animateRotation(0, 90, 0);
        } else if (id == R.id.btn_format_option1) {
            // These literals must match the "JPG" comparison in initViews, or the stored format
            // would reload as the wrong button.
            formatLabel.setText("PNG");
            AppPrefs.setImageFormat("PNG");
            formatJpgButton.setClickable(true);
            formatPngButton.setClickable(false);
            formatJpgButton.setBackgroundResource(R.drawable.ic_button_right_normal);
            formatPngButton.setBackgroundResource(R.drawable.ic_button_left_selected);
            formatAnimView.animateRotation(0, 90, 0);
        } else if (id == R.id.btn_format_option2) {
            formatLabel.setText("JPG");
            AppPrefs.setImageFormat("JPG");
            formatPngButton.setClickable(true);
            formatJpgButton.setClickable(false);
            formatPngButton.setBackgroundResource(R.drawable.ic_button_left_normal);
            formatJpgButton.setBackgroundResource(R.drawable.ic_button_right_selected);
            formatAnimView.animateRotation(180, 90, 1);
        } else if (id == R.id.btn_setting_photoset) {
            openPhotoPicker();
        } else if (id == R.id.btn_setting_shake) {
            // Each toggle reads the stored value, then writes its inverse and redraws the button
            // to match.
            if (MmkvStore.getBoolean("sk_shake", true)) {
                shakeButton.setBackgroundResource(R.drawable.btn_close);
                MmkvStore.putBoolean("sk_shake", false);
            } else {
                shakeButton.setBackgroundResource(R.drawable.btn_open);
                MmkvStore.putBoolean("sk_shake", true);
            }
        } else if (id == R.id.btn_setting_sound) {
            if (AppPrefs.isSoundEnabled()) {
                soundButton.setBackgroundResource(R.drawable.btn_close);
                AppPrefs.setSoundEnabled(false);
            } else {
                soundButton.setBackgroundResource(R.drawable.btn_open);
                AppPrefs.setSoundEnabled(true);
            }
        } else if (id == R.id.btn_setting_permission) {
            // Turning the switch off clears only the preference. A permission already granted
            // stays granted. The switch counts as on by the same test initViews shows it by.
            if (ScreenshotStorage.getInstance(this).hasStoragePermission() && AppPrefs.isSaveToAlbum()) {
                permissionButton.setBackgroundResource(R.drawable.btn_close);
                AppPrefs.setSaveToAlbum(false);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                permissionButton.setBackgroundResource(R.drawable.btn_open);
                AppPrefs.setSaveToAlbum(true);
            } else {
                // Below Q the switch turns on only once the permission library reports back
                // through the callback below.
                List<PermissionItem> permissions = new LinkedList<>();
                permissions.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        "使用外部存储", true, "截屏后自动存入系统相册"));
                PermissionManager.getInstance().requestPermissions(permissions, new PermissionCallback.SimplePermissionCallback() {
                    @Override
                    public String getRequestReason() {
                        return null;
                    }

                    @Override
                    public void onPermissionsDenied(List result) {
                        // Only enable when every required permission was granted
                        for (PermissionItem item : (List<PermissionItem>) result) {
                            if (!item.required || 1 == item.getState()) {
                                continue;
                            }
                            return;
                        }
                        permissionButton.setBackgroundResource(R.drawable.btn_open);
                        AppPrefs.setSaveToAlbum(true);
                    }
                });
            }
        }
    }

    private void openPhotoPicker() {
        // Request code 1 is the value onActivityResult checks for.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            Logger.logPair("ERROR_TAG_JUMP_TO_PHOTO", e.getMessage());
            Logger.logStackTrace(e);
            ToastUtils.showDebugToast(getApplicationContext(), e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes change nothing.
        if (resultCode == RESULT_OK && requestCode == 1) {
            Uri uri = data.getData();
            String path = FilePathUtil.getPathFromUri(MyApplication.getInstance(), uri);
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                // Example: picking /a/Pictures/Shots/x.png gives savePath /a/Pictures/Shots and
                // folder name Shots. A null parent becomes "/", whose last slash is at 0, so the
                // folder name is empty.
                savePath = file.getParent();
                if (savePath == null) {
                    savePath = "/";
                }
                int pos = savePath.lastIndexOf("/");
                saveFolderName = savePath.substring(pos == -1 ? 0 : pos + 1);
            }
            // The error shows only when both values are empty, such as a first pick whose path
            // cannot be resolved; a savePath of "/" is stored even with an empty folder name.
            if (TextUtils.isEmpty(savePath) && TextUtils.isEmpty(saveFolderName)) {
                ToastUtils.showStyledToast(MyApplication.getInstance(), AppStrings.DialogStrings.folderErrorMessage);
            } else {
                // The full directory goes to AppPrefs, while the short folder name goes to
                // SettingsStore for the label that initViews shows.
                AppPrefs.setScreenshotSavePath(savePath);
                SettingsStore.getInstance(MyApplication.getInstance()).setIncompletePath(saveFolderName);
                savePathLabel.setText(saveFolderName);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means holding the key starts HomeActivity once, and returning true
        // skips the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            HomeActivity.startHome(true, 0, null);
            if (sdkVersion > 4) {
                applyResumeAnimation();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected String getStatisticsPageName() {
        return "setting";
    }
}
