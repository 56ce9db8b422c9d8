package com.zalnolia.screenshot.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melsabex.assistant.mvcs.message.bus.EventBus;
import com.zalnolia.screenshot.R;
import com.zalnolia.screenshot.activity.main.PictureLargeBrowsingActivity;
import com.zalnolia.screenshot.activity.main.ScreenRegionActivity;
import com.zalnolia.screenshot.application.MyApplication;
import com.zalnolia.screenshot.domain.ImageStore;
import com.zalnolia.screenshot.domain.Settings;
import com.zalnolia.screenshot.helper.DeviceUtil;
import com.zalnolia.screenshot.listener.ScreenshotListener;
import com.zalnolia.screenshot.view.screencustonview.ScreenshotFileWatcher;
import com.keepalive.job.ServiceKeeper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Watches the screenshot folder. About a second after a new file appears, it refreshes the gallery
 * or opens a viewer, depending on settings.
 */
public class ObserverService extends Service implements ScreenshotListener {
    private ScreenshotFileWatcher screenshotWatcher;
    private String saveDir;
    private String saveSucceedText;
    private String screenModeText;
    private Intent browseIntent;
    private String picturePath;

    private List<String> pictureList;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        saveSucceedText = getApplicationContext().getResources().getString(R.string.save_succeed);
        screenModeText = getApplicationContext().getResources().getString(R.string.setting_screen_mode_compile);
        browseIntent = new Intent();

        // Screenshots are stored under DCIM/Screenshots on some devices and under
        // Pictures/Screenshots on others. Both paths end with "/".
        if (DeviceUtil.isDcimScreenshotDevice(MyApplication.getInstance())) {
            saveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM" + File.separator + "Screenshots/";
        } else {
            saveDir = Environment.getExternalStorageDirectory() + "/Pictures/Screenshots/";
        }
        screenshotWatcher = new ScreenshotFileWatcher(this, saveDir);
        screenshotWatcher.startWatching();
        ServiceKeeper.schedule(this, ObserverService.class, 60);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system recreates the service, and onCreate starts a new watcher.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        screenshotWatcher.stopWatching();
    }


    /**
     * Refreshes the lightning pictures, whereas refreshBrowsingAfterSave refreshes the main
     * pictures. Both clear the new-picture and capture-pending flags.
     */
    private void refreshBrowsingAfterCapture() {
        new Settings(getApplicationContext()).setHasNewPicture(false);
        new MyApplication().refreshLightningPictures();
        EventBus.getInstance().post("BrowsingRefreshAction", null, 17, 1, 1);
        new Settings(getApplicationContext()).setCapturePending(false);
    }

    /**
     * browseIntent is reused for every capture, so extras such as "pictureList" and the NEW_TASK
     * flag from earlier calls remain on it.
     */
    private void openRegionScreen() {
        browseIntent.putExtra("picture", picturePath);
        browseIntent.setClass(getApplicationContext(), ScreenRegionActivity.class);
        getApplicationContext().startActivity(browseIntent);
    }

    private void openLargeBrowsing() {
        loadPictureList();
        browseIntent.setClass(getApplicationContext(), PictureLargeBrowsingActivity.class);
        getApplicationContext().startActivity(browseIntent);
    }

    private void refreshBrowsingAfterSave() {
        new Settings(getApplicationContext()).setHasNewPicture(false);
        new MyApplication().refreshPictures();
        EventBus.getInstance().post("BrowsingRefreshAction", null, 17, 1, 1);
        new Settings(getApplicationContext()).setCapturePending(false);
    }

    /**
     * Crops before listing so the list and the viewer see the saved, cropped file.
     */
    private void saveAndOpenLargeBrowsing() {
        saveCroppedPicture();
        loadPictureList();

        browseIntent.setClass(getApplicationContext(), PictureLargeBrowsingActivity.class);
        getApplicationContext().startActivity(browseIntent);
    }

    private void saveAndRefreshBrowsing() {
        saveCroppedPicture();
        new Settings(getApplicationContext()).setHasNewPicture(false);
        new MyApplication().refreshPictures();
        EventBus.getInstance().post("BrowsingRefreshAction", null, 17, 1, 1);
        new Settings(getApplicationContext()).setCapturePending(false);
    }

    /**
     * Cuts the status bar off the top of the picture and saves it in place.
     */
    private void saveCroppedPicture() {
        Bitmap picture = new ImageStore(getApplicationContext()).loadBitmap(picturePath);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picturePath, opt);

        int top = new Settings(getApplicationContext()).getStatusBarHeight();
        int currentWidth = opt.outWidth;
        int currentHeight = opt.outHeight;
        // Crops only when the decoded bitmap is at least as large as the file's bounds. Example:
        // status bar 72, file 1080x2340 gives createBitmap(0, 72, 1080, 2268).
        if (picture != null && currentHeight <= picture.getHeight() && currentWidth <= picture.getWidth()) {
            picture = Bitmap.createBitmap(picture, 0, top, currentWidth, currentHeight - top);
        }
        try {
            // Overwrites the original file at picturePath.
            new ImageStore(getApplicationContext()).saveBitmap(picturePath, picture);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadPictureList() {
        browseIntent.putExtra("picture", picturePath);
        ImageStore imageStore = new ImageStore(getApplicationContext());
        pictureList = imageStore.listPictures(picturePath);
        // listPictures must return an ArrayList, or this cast throws ClassCastException.
        browseIntent.putStringArrayListExtra("pictureList", (ArrayList<String>) pictureList);
    }

    /**
     * Checks whether the MIUI permission editor is present.
     */
    public boolean isPermissionEditorAvailable(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        return canHandleIntent(context, intent);
    }

    /**
     * True when at least one activity resolves the intent.
     */
    public boolean canHandleIntent(Context context, Intent intent) {
        PackageManager localPackageManager = context.getPackageManager();
        List localList = localPackageManager.queryIntentActivities(intent,
                PackageManager.GET_ACTIVITIES);
        int resolvedCount = localList.size();
        if (resolvedCount > 0)
            return true;
        return false;
    }

    /**
     * Shows a toast with the custom toast layout at the bottom of the screen.
     */
    public void showToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.toast, null);
        TextView toastMessage = (TextView) view.findViewById(R.id.message_tv);
        toastMessage.setText(message);
        // Shown 40 px above the bottom edge.
        toast.setGravity(Gravity.BOTTOM, 0, 40);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }


    /**
     * Created when the service is constructed, so it uses the main Looper. Message 0 comes from
     * onScreenshotCaptured.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(picturePath, opt);

                // Only files at least screen-sized are handled, with the navigation bar counted in
                // the height. Example: screen 1080x2160 plus a 126 nav bar needs at least
                // 1080x2286. Smaller files are ignored.
                if (opt.outWidth >= new Settings(getApplicationContext()).getScreenWidth() && opt.outHeight >= ((new Settings(getApplicationContext()).getScreenHeight()) + new Settings(getApplicationContext()).getNavigationBarHeight())) {

                    browseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    if (isPermissionEditorAvailable(getApplicationContext()) == true) {
                        if (new Settings(getApplicationContext()).isLightningEnabled() == true) {
                            // Lightning mode takes precedence over region mode and the viewer.
                            refreshBrowsingAfterCapture();
                        } else if (new Settings(getApplicationContext()).isRegionMode() == true) {
                            openRegionScreen();
                        } else {
                            // The toast is shown before any viewer opens.
                            showToast(getApplicationContext(), saveSucceedText);
                            if (new Settings(getApplicationContext())
                                    .isKeepStatusBar() == true) {
                                if (new Settings(getApplicationContext()).getScreenMode().equals(screenModeText)) {
                                    // Threshold example: (2160 + 126) * 1.1 = 2514.6. A 1080x2286
                                    // file opens the viewer. A 1080x3000 file, exactly
                                    // screen-wide, does not.
                                    if (opt.outWidth != new Settings(getApplicationContext()).getScreenWidth() || !(opt.outHeight >= (((new Settings(getApplicationContext()).getScreenHeight()) + (new Settings(getApplicationContext()).getNavigationBarHeight())) * 1.1))) {
                                        openLargeBrowsing();
                                    }

                                } else {
                                    refreshBrowsingAfterSave();
                                }

                            } else {
                                // Without keep-status-bar, the status bar is cropped off the file
                                // before browsing.
                                if (new Settings(getApplicationContext()).getScreenMode().equals(screenModeText)) {

                                    if (opt.outWidth != new Settings(getApplicationContext()).getScreenWidth() || !(opt.outHeight > (((new Settings(getApplicationContext()).getScreenHeight()) + (new Settings(getApplicationContext()).getNavigationBarHeight())) * 1.1))) {
                                        saveAndOpenLargeBrowsing();
                                    }

                                } else {
                                    saveAndRefreshBrowsing();
                                }
                            }
                        }

                    } else {
                        // Without the editor the toast always shows, even in lightning mode.
                        showToast(getApplicationContext(), saveSucceedText);

                        if (new Settings(getApplicationContext()).isLightningEnabled() == true) {
                            refreshBrowsingAfterCapture();
                        } else if (new Settings(getApplicationContext()).isKeepStatusBar() == true) {

                            if (new Settings(getApplicationContext()).getScreenMode().equals(screenModeText)) {
                                openLargeBrowsing();
                            } else {
                                refreshBrowsingAfterSave();
                            }

                        } else {

                            if (new Settings(getApplicationContext()).getScreenMode().equals(screenModeText)) {
                                saveAndOpenLargeBrowsing();
                            } else {
                                saveAndRefreshBrowsing();
                            }

                        }
                    }
                }


            }
        }

    };


    @Override
    public void onScreenshotCaptured(String path) {
        // Cleared on every new file, including an empty path.
        new Settings(getApplicationContext()).setNotificationCapture(false);
        // picturePath is shared with the handler. A second file within the 1 s delay replaces it,
        // so both messages read the newer file.
        picturePath = path;
        Message msg = new Message();
        msg.what = 0;
        // Empty paths are ignored. When observing is off or paused, only the observer-triggered
        // flag is reset.
        if (TextUtils.isEmpty(picturePath) == false) {
            if (new Settings(getApplicationContext()).isObserveEnabled() && !new Settings(getApplicationContext()).isObservePaused()) {
                // The file's bounds are decoded 1 s later, not at the moment the file appears.
                handler.sendMessageDelayed(msg, 1000);
            } else {
                new Settings(getApplicationContext()).setObserverTriggered(false);
            }
        }
    }

}
