/*
 * Saves an edited picture into the screenshot folder as soon as the screen opens, then lets the
 * user share it or move it. initViews loads the file named in "ori_picture_path" and scales it to
 * the screen size that getLayoutResId measures. saveBitmapAndFinish then writes it under a
 * timestamped name into savedPath, which the share routes, both back paths and the folder change
 * all read. The original button starts a gallery pick, and its result re-saves resultBitmap into
 * the picked folder and moves savedPath there, so resultBitmap stays in memory until onDestroy
 * recycles it.
 */
package com.zalnolia.screenshot.activity.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.zalnolia.screenshot.activity.common.MyBaseActivity;
import com.zalnolia.screenshot.activity.main.image.SingleImageDisplayActivity;
import com.zalnolia.screenshot.application.MyApplication;
import com.zalnolia.screenshot.domain.ScreenshotStorage;
import com.zalnolia.screenshot.domain.SettingsStore;
import com.zalnolia.screenshot.domain.ToastUtils;

import app.bitmap.effect.FilePathUtil;
import app.bitmap.effect.Logger;
import app.device.DeviceHelper;
import app.device.TempDataHolder;
import app.display.util.AppPrefs;
import app.display.util.AppStrings;
import app.display.util.RemoteConfig;
import app.activity.ActivityStack;
import res.R;
import share.Platform;
import share.QQPlatform;
import share.ShareContent;
import share.ShareListener;
import share.ShareResult;
import share.UserInfo;
import sharekit.ShareManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureSaveShareActivity extends MyBaseActivity {
    /**
     * Last saveBitmap result, overwritten by the save on open and by each folder-change save.
     */
    private boolean saveSucceeded;
    /**
     * The picked image's folder and its last name segment, kept across picks. A later pick whose
     * path cannot be resolved reuses the previous folder.
     */
    private String saveDirPath;
    private String folderName;
    /**
     * Path of the file written on open. It stays null when the picture failed to load, and it is
     * replaced by targetPath after a successful folder move.
     */
    private String savedPath;
    /**
     * Destination of the latest folder-change save, built from the picked folder and a timestamp.
     */
    private String targetPath;
    private String originalPath;
    /**
     * Scaled picture owned by this screen and recycled in onDestroy; the folder-change save writes
     * it again.
     */
    private Bitmap resultBitmap;

    /**
     * Reused across share clicks; prepareShareContent replaces it only when the saved file
     * reloads.
     */
    private ShareContent shareContent;

    private RelativeLayout rootLayout;
    private RelativeLayout shareLayout;
    private LinearLayout dealContainer;

    private void initViews() {
        this.dealContainer = resolveView(this.dealContainer, R.id.ll_deal_container);

        this.shareLayout = resolveView(this.shareLayout, R.id.rl_screenshot_save_share_root);
        // Tapping anywhere on the share root sends the saved file through the system chooser, with
        // the same intent that the more-share button builds.
        this.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing was saved when the picture failed to load, so there is nothing to share.
                if (PictureSaveShareActivity.this.savedPath == null) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                File file = new File(PictureSaveShareActivity.this.savedPath);
                // If the file is not on disk, the intent still goes out with the subject and text
                // but with no type or stream.
                if (file.exists() && file.isFile()) {
                    intent.setType("image/*");
                    // From Android N, a file URI handed to another app fails, so a FileProvider
                    // content URI is used instead. Its authority, the package name plus
                    // ".fileProvider", must match the provider the app declares.
                    intent.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                            ? FileProvider.getUriForFile(getApplication(), getPackageName() + ".fileProvider", file)
                            : Uri.fromFile(file));
                }
                String commonAppName = AppStrings.CommonStrings.appName;
                intent.putExtra(Intent.EXTRA_SUBJECT, commonAppName);
                intent.putExtra(Intent.EXTRA_TEXT, AppStrings.CommonStrings.shareText);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, commonAppName));
            }
        });

        this.originalPath = getIntent().getStringExtra("ori_picture_path");
        try {
            // Throwable is caught, so an OutOfMemoryError during the load only logs and leaves
            // resultBitmap null.
            resultBitmap = ScreenshotStorage.getInstance(this).loadBitmap(this.originalPath);
        } catch (Throwable e) {
            Logger.logPrint(AppStrings.HintStrings.hintText);
            System.gc();
        }

        try {
            // Scales to the width and height that getLayoutResId stored. If scaling throws,
            // resultBitmap keeps whatever the load produced.
            resultBitmap = ScreenshotStorage.getInstance(MyApplication.getInstance()).scaleBitmap(resultBitmap, screenWidth, screenHeight);
        } catch (Throwable e) {
            Logger.logPrint(AppStrings.HintStrings.hintText);
            System.gc();
        }

        // Only a non-null picture is saved. Otherwise savedPath stays null and the share root
        // click does nothing.
        if (this.resultBitmap != null) {
            saveBitmapAndFinish();
        } else {
            ToastUtils.showStyledToast(MyApplication.getInstance(), AppStrings.ScreenshotPaths.failedMessage);
        }
    }

    /**
     * Closes the processing screen, then writes resultBitmap into the configured save folder. The
     * suffix is ".jpg" only when the format setting is exactly "JPG"; "PNG", "jpg" or any other
     * value gives ".png". With a save folder of /sdcard/Shots, the path becomes
     * /sdcard/Shots/Screenshot_ followed by the timestamp and .png.
     */
    private void saveBitmapAndFinish() {
        ActivityStack.getInstance().finishActivity(PictureProcessingActivity.class);
        String suffix = AppPrefs.getImageFormat().equals("JPG") ? ".jpg" : ".png";
        String photoSavePath = AppPrefs.getScreenshotSavePath();
        ScreenshotStorage.getInstance(MyApplication.getInstance()).ensureDirectory(photoSavePath);

        ScreenshotStorage.getInstance(MyApplication.getInstance()).ensureDirectory(photoSavePath);
        PictureSaveShareActivity.this.savedPath = photoSavePath + File.separator + "Screenshot" + "_" + DeviceHelper.getTimestamp() + suffix;

        saveSucceeded = ScreenshotStorage.getInstance(this).saveBitmap(savedPath, resultBitmap);

        // On success the browse list is refreshed, a toast confirms the save and the single-image
        // viewer closes; on failure only a toast is shown.
        if (saveSucceeded) {
            doAction("BrowsingRefreshAction", 17, 1, 1);
            ToastUtils.showStyledToast(MyApplication.getInstance(), AppStrings.ScreenshotPaths.savedMessage);
            ActivityStack.getInstance().finishActivity(SingleImageDisplayActivity.class);
        } else {
            ToastUtils.showStyledToast(MyApplication.getInstance(), AppStrings.ScreenshotPaths.failedMessage);
        }

        // These three steps run after either outcome: the path is registered with the media store,
        // the temporary file is deleted and the txt file is cleared.
        ScreenshotStorage.getInstance(MyApplication.getInstance()).insertImageToMedia(savedPath);
        ScreenshotStorage.getInstance(MyApplication.getInstance()).deleteTempFile();
        ScreenshotStorage.getInstance(MyApplication.getInstance()).clearTxtFile();
    }

    /**
     * Builds shareContent from a fresh load of savedPath. The title is the app name, the summary
     * is shareText, targetUrl is the remote share address or a fixed default when that is empty,
     * and imageUrl is the saved path. If the load throws or returns null, shareContent is left as
     * it was: null, or set by an earlier click.
     */
    private void prepareShareContent() {
        Bitmap bitmap = null;

        try {
            // Re-reads the saved picture, as originalPath (a temporary file) is gone once saved.
            bitmap = ScreenshotStorage.getInstance(this).loadBitmap(savedPath);
        } catch (Throwable e) {}

        if (bitmap == null) {
            return;
        }

        this.shareContent = new ShareContent();
        this.shareContent.title = AppStrings.CommonStrings.appName;
        this.shareContent.appName = "back";
        this.shareContent.summary = AppStrings.CommonStrings.shareText;

        String shareUrl = RemoteConfig.getShareUrl();
        if (TextUtils.isEmpty(shareUrl)) {
            shareUrl = "http://share.example/app";
        }
        this.shareContent.targetUrl = shareUrl;

        this.shareContent.bitmap = bitmap;
        this.shareContent.imageUrl = this.savedPath;
    }

    /**
     * The path is stored under the key that initViews reads back.
     */
    public static void start(boolean isFinish, String path) {
        Bundle extras = new Bundle();
        extras.putString("ori_picture_path", path);
        extras.putBoolean("isFinish", isFinish);
        ActivityStack.getInstance().startActivity(PictureSaveShareActivity.class, isFinish, extras);
    }

    /**
     * Besides returning the layout, this turns on immersive mode and records the display width and
     * height, which initViews reads when it scales the picture.
     */
    @Override
    public int getLayoutResId() {
        this.immersiveEnabled = true;
        this.windowManager = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
        this.screenWidth = this.windowManager.getDefaultDisplay().getWidth();
        this.screenHeight = this.windowManager.getDefaultDisplay().getHeight();
        return R.layout.activity_picture_save_share;
    }

    @Override
    public void initContentView(Bundle savedInstanceState) {
        this.initViews();
    }

    /**
     * Only an OK result for request 1 is handled; a cancelled pick or any other code does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode 1 is the gallery pick started from iv_ss_original.
        if (resultCode == RESULT_OK) {
            boolean success;
            if (requestCode == 1) {
                success = true;
                Uri uri = null;

                if (data != null) {
                    uri = data.getData();
                }
                // The new folder is the picked image's parent. Picking
                // /storage/emulated/0/Pictures/a.png gives saveDirPath
                // /storage/emulated/0/Pictures and folderName Pictures. A parent of "/" gives
                // index 0 and an empty folderName, which is then not stored.
                String path = FilePathUtil.getPathFromUri(MyApplication.getInstance(), uri);
                if(!TextUtils.isEmpty(path)){
                    File file = new File(path);
                    String tempParentPath = file.getParent();
                    if(tempParentPath == null){
                        tempParentPath = "/";
                    }
                    this.saveDirPath = tempParentPath;
                    int index = this.saveDirPath.lastIndexOf("/");
                    this.folderName = this.saveDirPath.substring(-1 == index ? 0 : index + 1);
                }

                // An empty saveDirPath, as on a first pick whose path cannot be resolved, ends
                // with the folder-error toast. A non-empty one is written to the save-path
                // preference before any copy is tried.
                if (!TextUtils.isEmpty(this.saveDirPath)) {
                    AppPrefs.setScreenshotSavePath(this.saveDirPath);
                } else {
                    success = false;
                }

                if (!TextUtils.isEmpty(this.folderName)) {
                    SettingsStore.getInstance(MyApplication.getInstance()).setIncompletePath(this.folderName);
                }

                if (success) {
                    // The new name is just the timestamp plus the suffix, without the Screenshot_
                    // prefix of the first save. It goes into the folder just stored in AppPrefs.
                    String suffix = AppPrefs.getImageFormat().equals("JPG") ? ".jpg" : ".png";
                    String fileName = DeviceHelper.getTimestamp() + suffix;
                    String imgPth = AppPrefs.getScreenshotSavePath();
                    this.targetPath = imgPth + File.separator + fileName;

                    saveSucceeded = ScreenshotStorage.getInstance(this).saveBitmap(this.targetPath, this.resultBitmap);

                    // savedPath moves to the new file only on success, and only then is the first
                    // saved copy removed from disk and from the media store. On failure any partial
                    // file and its media entry are removed.
                    if (saveSucceeded) {
                        ToastUtils.showStyledToast(MyApplication.getInstance(), AppStrings.ScreenshotPaths.savedMessage);
                        ScreenshotStorage.getInstance(MyApplication.getInstance()).deleteMedia(this.savedPath);
                        ScreenshotStorage.getInstance(MyApplication.getInstance()).deleteStorageFile(this.savedPath);
                        ScreenshotStorage.getInstance(MyApplication.getInstance()).scanMediaFile(this.savedPath);
                        this.savedPath = this.targetPath;
                    } else {
                        ToastUtils.showStyledToast(MyApplication.getInstance(), AppStrings.ScreenshotPaths.failedMessage);
                        ScreenshotStorage.getInstance(MyApplication.getInstance()).deleteMedia(this.targetPath);
                        ScreenshotStorage.getInstance(MyApplication.getInstance()).deleteStorageFile(this.targetPath);
                        ScreenshotStorage.getInstance(MyApplication.getInstance()).scanMediaFile(this.targetPath);
                    }

                    // After either branch, the target path is rescanned, the temp and txt files
                    // are cleared and the compiled flag is reset to false.
                    ScreenshotStorage.getInstance(MyApplication.getInstance()).scanMediaFile(this.targetPath);
                    ScreenshotStorage.getInstance(MyApplication.getInstance()).deleteTempFile();
                    ScreenshotStorage.getInstance(MyApplication.getInstance()).clearTxtFile();
                    SettingsStore.getInstance(MyApplication.getInstance()).setCompiled(false);
                } else {
                    ToastUtils.showStyledToast(MyApplication.getInstance(), AppStrings.DialogStrings.folderErrorMessage);
                }
            }
        }

    }

    /**
     * Recycles resultBitmap before the base teardown. Once recycled, its pixels can no longer be
     * drawn or saved.
     */
    @Override
    protected void onDestroy() {
        if (this.resultBitmap != null && !this.resultBitmap.isRecycled()) {
            this.resultBitmap.recycle();
            this.resultBitmap = null;
        }
        super.onDestroy();
    }

    /**
     * Acts only on the first event of a back press: it opens the picture list at savedPath and
     * consumes the event. The raw cast needs listScreenshotPaths to return an ArrayList at
     * runtime.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ArrayList listedPathList = (ArrayList) ScreenshotStorage.getInstance(MyApplication.getInstance()).listScreenshotPaths();
            SingleImageDisplayActivity.openPictureList(true, listedPathList, this.savedPath);
            if (sdkVersion > 4) {
                applyEnterAnimation();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public View getImmersiveView() {
        this.rootLayout = resolveView(this.rootLayout, R.id.rl_deal_root);
        return this.rootLayout;
    }

    @Override
    protected String getStatisticsPageName() {
        return "saveshare";
    }

    /**
     * Dispatches the screen's buttons by view id. Each platform share first rebuilds shareContent
     * and falls back to an empty one if that fails. It then sets the content type and image source
     * for the platform and passes everything to ShareManager, whose listener toasts the result
     * message on completion and ignores cancel and error.
     */
    public void saveShareClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_ss_back) {
            List<String> list = ScreenshotStorage.getInstance(MyApplication.getInstance()).listScreenshotPaths();
            // Here the list travels through TempDataHolder under "pictureList", while the back key
            // passes it straight to openPictureList.
            TempDataHolder.getInstance().put("pictureList", list, true);
            SingleImageDisplayActivity.openPicture(true, this.savedPath);
            if (sdkVersion > 4) {
                applyEnterAnimation();
            }
        } else if (id == R.id.iv_ss_enter) {
            // Confirm refreshes the browse list, closes the viewer, clears the compiled flag and
            // returns to the home screen.
            doAction("BrowsingRefreshAction", 17, 1, 1);
            ActivityStack.getInstance().finishActivity(SingleImageDisplayActivity.class);
            SettingsStore.getInstance(MyApplication.getInstance()).setCompiled(false);
            HomeActivity.startHome(true, 0, null);
            if (sdkVersion > 4) {
                applyExitAnimation();
            }
        } else {
            Intent intent;
            if (id == R.id.ll_share_sina) {
                prepareShareContent();
                if (this.shareContent == null) {
                    this.shareContent = new ShareContent();
                }

                // Sina gets the weiboShareText summary and the bitmap itself. The other platforms keep
                // shareText and read the image from savedPath.
                this.shareContent.summary = AppStrings.CommonStrings.weiboShareText;
                this.shareContent.contentType = ShareContent.ContentType.TEXT_AND_IMAGE;

                try {
                    this.shareContent.imageSource = ShareContent.ImageSource.BITMAP;
                    ShareManager.getInstance(this).share(this, "sina", this.shareContent, new ShareListener() {
                        @Override
                        public void onCancel(Platform platform) {}

                        @Override
                        public void onComplete(Platform platform, ShareResult result) {
                            ToastUtils.showToast(MyApplication.getInstance(), result.message);
                        }

                        @Override
                        public void onError(Platform platform, int code, String message, UserInfo userInfo) {}
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (id == R.id.ll_share_wechat) {
                prepareShareContent();
                if (this.shareContent == null) {
                    this.shareContent = new ShareContent();
                }

                this.shareContent.contentType = ShareContent.ContentType.IMAGE;
                try {
                    this.shareContent.imageSource = ShareContent.ImageSource.LOCAL_URL;
                    ShareManager.getInstance(this).share(this, "wechat", this.shareContent, new ShareListener() {
                        @Override
                        public void onCancel(Platform platform) {}

                        @Override
                        public void onComplete(Platform platform, ShareResult result) {
                            ToastUtils.showToast(MyApplication.getInstance(), result.message);
                        }

                        @Override
                        public void onError(Platform platform, int code, String message, UserInfo userInfo) {}
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (id == R.id.ll_share_qq_site) {
                prepareShareContent();
                if (this.shareContent == null) {
                    this.shareContent = new ShareContent();
                }

                this.shareContent.contentType = ShareContent.ContentType.IMAGE;
                // Both QQ buttons use the "qq" platform, and the TYPE_KEY extra chooses between
                // them. Here it is QQ_SHARE with image-only content; below it is QZONE_SHARE with
                // text and image.
                this.shareContent.putExtraInt(QQPlatform.TYPE_KEY, QQPlatform.QQ_SHARE);
                try {
                    this.shareContent.imageSource = ShareContent.ImageSource.LOCAL_URL;
                    ShareManager.getInstance(this).share(this, "qq", this.shareContent, new ShareListener() {
                        @Override
                        public void onCancel(Platform platform) {}

                        @Override
                        public void onComplete(Platform platform, ShareResult result) {
                            ToastUtils.showToast(MyApplication.getInstance(), result.message);
                        }

                        @Override
                        public void onError(Platform platform, int code, String message, UserInfo userInfo) {}
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (id == R.id.ll_share_qq_zone) {
                prepareShareContent();
                if (this.shareContent == null) {
                    this.shareContent = new ShareContent();
                }

                this.shareContent.contentType = ShareContent.ContentType.TEXT_AND_IMAGE;
                this.shareContent.putExtraInt(QQPlatform.TYPE_KEY, QQPlatform.QZONE_SHARE);
                try {
                    this.shareContent.imageSource = ShareContent.ImageSource.LOCAL_URL;
                    ShareManager.getInstance(this).share(this, "qq", this.shareContent, new ShareListener() {
                        @Override
                        public void onCancel(Platform platform) {}

                        @Override
                        public void onComplete(Platform platform, ShareResult result) {
                            ToastUtils.showToast(MyApplication.getInstance(), result.message);
                        }

                        @Override
                        public void onError(Platform platform, int code, String message, UserInfo userInfo) {}
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (id == R.id.ll_share_more_site || id == R.id.ll_more_container) {
                try {
                    intent = new Intent(Intent.ACTION_SEND);
                    File file = new File(savedPath);
                    if (file.exists() && file.isFile()) {
                        intent.setType("image/*");
                        Uri streamUri;
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            streamUri = FileProvider.getUriForFile(getApplication(),
                                    this.getApplicationContext().getPackageName() + ".fileProvider", file);
                        }else{
                            streamUri = Uri.fromFile(file);
                        }
                        intent.putExtra(Intent.EXTRA_STREAM, streamUri);
                    }

                    String appName = AppStrings.CommonStrings.appName;
                    intent.putExtra(Intent.EXTRA_SUBJECT, appName);
                    intent.putExtra(Intent.EXTRA_TEXT, AppStrings.CommonStrings.shareText);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(Intent.createChooser(intent, appName));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (id == R.id.iv_ss_original) {
                // Starts the gallery pick that onActivityResult handles as request 1. If no app
                // can take the intent, the exception is logged and shown in a debug toast instead
                // of crashing the screen.
                intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");

                try {
                    startActivityForResult(intent, 1);
                } catch (Exception e) {
                    Logger.logPair("ERROR_TAG_JUMP_TO_PHOTO", e.getMessage());
                    Logger.logStackTrace(e);
                    ToastUtils.showDebugToast(getApplicationContext(), e.getMessage());
                }
            }
        }

    }
}
