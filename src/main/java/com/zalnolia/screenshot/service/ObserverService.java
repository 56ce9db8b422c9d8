/*
 * Watches the system screenshot folder and, after each new file, decides what to open or refresh.
 * onCreate picks the DCIM or Pictures screenshot folder for the device and starts a
 * ScreenshotFileWatcher, which reports paths back through onScreenshotCaptured. That callback
 * stores the path and posts a message delayed by one second. The handler then checks the image
 * size and, depending on whether the permission editor is present and on several preferences,
 * opens the region screen or the large browsing view, or refreshes the gallery, and may first crop
 * the status bar off the file. picturePath and browseIntent are shared by all these steps.
 */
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

import com.zalnolia.screenshot.R;
import com.zalnolia.screenshot.activity.main.PictureLargeBrowsingActivity;
import com.zalnolia.screenshot.activity.main.ScreenRegionActivity;
import com.zalnolia.screenshot.application.MyApplication;
import com.zalnolia.screenshot.domain.ScreenshotStorage;
import com.zalnolia.screenshot.listener.ScreenshotListener;
import com.zalnolia.screenshot.view.screencustonview.ScreenshotFileWatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.device.DeviceHelper;
import app.dispatch.ActionManager;
import app.display.util.AppPrefs;
import app.display.util.MmkvStore;

public class ObserverService extends Service implements ScreenshotListener {
    private ScreenshotFileWatcher screenshotWatcher;
    /**
     * Ends with a slash in both forms, for example <external storage>/DCIM/Screenshots/ or
     * <external storage>/Pictures/Screenshots/.
     */
    private String saveDir;
    private String saveSucceedText;
    /**
     * A single Intent is reused for every launch, so extras and flags from earlier screenshots
     * stay on it and the latest putExtra wins.
     */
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
        browseIntent = new Intent();

        if (DeviceHelper.isDcimScreenshotDevice(MyApplication.getInstance())) {
            saveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM" + File.separator + "Screenshots/";
        } else {
            saveDir = Environment.getExternalStorageDirectory() + "/Pictures/Screenshots/";
        }
        screenshotWatcher = new ScreenshotFileWatcher(this, saveDir);
        // Watching lasts from here until onDestroy calls stopWatching.
        screenshotWatcher.startWatching();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        screenshotWatcher.stopWatching();
    }


    /**
     * After a lightning capture, as refreshBrowsingAfterSave after a plain one: the gallery
     * reloads.
     */
    private void refreshBrowsingAfterCapture() {
        ActionManager.getInstance().execute("BrowsingRefreshAction", null, 17, 1, 1);
    }

    private void openRegionScreen() {
        // browseIntent must already carry FLAG_ACTIVITY_NEW_TASK, which the handler sets, because
        // the start goes through the application context.
        browseIntent.putExtra("ori_picture_path", picturePath);
        browseIntent.setClass(getApplicationContext(), ScreenRegionActivity.class);
        getApplicationContext().startActivity(browseIntent);
    }

    private void openLargeBrowsing() {
        // Fills browseIntent with the original path and the picture list before the large view is
        // started.
        loadPictureList();
        browseIntent.setClass(getApplicationContext(), PictureLargeBrowsingActivity.class);
        getApplicationContext().startActivity(browseIntent);
    }

    private void refreshBrowsingAfterSave() {
        ActionManager.getInstance().execute("BrowsingRefreshAction", null, 17, 1, 1);
    }

    private void saveAndOpenLargeBrowsing() {
        // Cropping runs before the list is loaded, so the large view shows the already cropped
        // file.
        saveCroppedPicture();
        loadPictureList();

        browseIntent.setClass(getApplicationContext(), PictureLargeBrowsingActivity.class);
        getApplicationContext().startActivity(browseIntent);
    }

    private void saveAndRefreshBrowsing() {
        saveCroppedPicture();
        ActionManager.getInstance().execute("BrowsingRefreshAction", null, 17, 1, 1);
    }

    /**
     * Cuts the status bar off the top of the picture and saves it in place.
     */
    private void saveCroppedPicture() {
        // The bitmap comes from ScreenshotStorage while the bounds come straight from the file;
        // cropping happens only when the loaded bitmap is at least as large as the file's
        // dimensions.
        Bitmap picture = ScreenshotStorage.getInstance(getApplicationContext()).loadBitmap(picturePath);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picturePath, opt);

        int top = AppPrefs.getNotificationBarHeight();
        int currentWidth = opt.outWidth;
        int currentHeight = opt.outHeight;
        if (picture != null && currentHeight <= picture.getHeight() && currentWidth <= picture.getWidth()) {
            // Drops the top status bar rows: a 1080x2340 file with a bar height of 80 becomes a
            // 1080x2260 bitmap taken from row 80 down.
            picture = Bitmap.createBitmap(picture, 0, top, currentWidth, currentHeight - top);
        }
        // Writes back to the original path even when no crop was made.
        ScreenshotStorage.getInstance(getApplicationContext()).saveBitmap(picturePath, picture);
    }

    private void loadPictureList() {
        browseIntent.putExtra("ori_picture_path", picturePath);
        ScreenshotStorage imageStore = ScreenshotStorage.getInstance(getApplicationContext());
        pictureList = imageStore.listPictures(picturePath);
        // The cast needs listPictures to return an ArrayList; otherwise it throws
        // ClassCastException.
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

    public boolean canHandleIntent(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List activities = packageManager.queryIntentActivities(intent,
                PackageManager.GET_ACTIVITIES);
        int resolvedCount = activities.size();
        // True as soon as at least one activity resolves the intent.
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
        TextView toastMessage = view.findViewById(R.id.message_tv);
        toastMessage.setText(message);
        // Anchored to the bottom edge and lifted 40 pixels.
        toast.setGravity(Gravity.BOTTOM, 0, 40);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }


    /**
     * Created on the thread that constructs the service, so messages are handled on that thread's
     * looper.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;
                // Decodes only the bounds into opt, so reading the size uses no pixel memory.
                BitmapFactory.decodeFile(picturePath, opt);

                // Only full-screen files go further. With a 1080x2160 screen and a 180 navigation
                // bar, the file must be at least 1080 wide and 2340 high; otherwise nothing
                // happens.
                if (opt.outWidth >= AppPrefs.getScreenWidth() && opt.outHeight >= ((AppPrefs.getScreenHeight()) + AppPrefs.getNavigationBarHeight())) {

                    // Required because every activity below is started from the application
                    // context.
                    browseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // When the permission editor exists, a visible lightning controller or region
                    // capture takes priority, and no toast is shown for those cases.
                    if (isPermissionEditorAvailable(getApplicationContext()) == true) {
                        if (MmkvStore.getBoolean("key_light_controller_view_visible", false) == true) {
                            refreshBrowsingAfterCapture();
                        } else if (AppPrefs.isRegionCapture() == true) {
                            openRegionScreen();
                        } else {
                            showToast(getApplicationContext(), saveSucceedText);
                            if (AppPrefs.isKeepStatusBar() == true) {
                                if (MmkvStore.getInt("sk_after_do", 1) == 1) {
                                    // Skips the large view for very tall full-width images. With
                                    // the 2340 example, a 1080-wide file of 2574 pixels or more
                                    // opens nothing, while any other width or a shorter height
                                    // opens it.
                                    if (opt.outWidth != AppPrefs.getScreenWidth() || !(opt.outHeight >= (((AppPrefs.getScreenHeight()) + (AppPrefs.getNavigationBarHeight())) * 1.1))) {
                                        openLargeBrowsing();
                                    }

                                } else {
                                    refreshBrowsingAfterSave();
                                }

                            } else {
                                if (MmkvStore.getInt("sk_after_do", 1) == 1) {

                                    // Same test but strictly greater, so a height of exactly 2574
                                    // still crops and opens the large view.
                                    if (opt.outWidth != AppPrefs.getScreenWidth() || !(opt.outHeight > (((AppPrefs.getScreenHeight()) + (AppPrefs.getNavigationBarHeight())) * 1.1))) {
                                        saveAndOpenLargeBrowsing();
                                    }

                                } else {
                                    saveAndRefreshBrowsing();
                                }
                            }
                        }

                    } else {
                        // Without the permission editor, the toast is always shown and no
                        // size-ratio test is made before opening the large view.
                        showToast(getApplicationContext(), saveSucceedText);

                        if (MmkvStore.getBoolean("key_light_controller_view_visible", false) == true) {
                            refreshBrowsingAfterCapture();
                        } else if (AppPrefs.isKeepStatusBar() == true) {

                            if (MmkvStore.getInt("sk_after_do", 1) == 1) {
                                openLargeBrowsing();
                            } else {
                                refreshBrowsingAfterSave();
                            }

                        } else {

                            if (MmkvStore.getInt("sk_after_do", 1) == 1) {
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
        // Stored even when empty. The handler reads this field when it runs, so two files arriving
        // within one second are both handled with the later path.
        picturePath = path;
        Message msg = new Message();
        msg.what = 0;
        // Empty paths are ignored, and so is every file while observing is off or paused.
        if (TextUtils.isEmpty(picturePath) == false) {
            if (AppPrefs.isObserveEnabled() && !AppPrefs.isObservePaused()) {
                // Observation settings are checked when the file is reported, not again when the
                // message is handled.
                handler.sendMessageDelayed(msg, 1000);
            }
        }
    }

}
