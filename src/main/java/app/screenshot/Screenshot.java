/*
 * Shared base for screenshot back ends: subclasses capture in takeScreenshot, and this class
 * supplies path conversion, default file names and result delivery as ordered broadcasts limited
 * to the app's own package. A request goes through postResult, which either runs it at once or
 * delays it through a main-thread Handler. Extras set before a request ride along on the next
 * broadcast only, and the static mode field is shared by every instance.
 */
package app.screenshot;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;

import app.bitmap.effect.Logger;
import app.bitmap.effect.ShellUtils;

public abstract class Screenshot {

    public static String screenshotAction = "com.melsabex.action.screenshot";
    public static String extraImgPath = "img_path";
    public static String extraImgId = "img_id";
    public static String extraResult = "result";
    public static String extraMsg = "extra_msg";
    public static String extraBundle = "extra_bundle";
    public static String extraCropMethod = "crop_method";
    protected static int MODE_ROOT = 1;
    protected static int MODE_NO_ROOT = 2;
    protected static int MODE_UNKNOWN = 0;
    public static int RESULT_OK = 1;
    public static int RESULT_FAILED = 2;

    // Runs delayed screenshot requests posted by postResult on the main thread
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // postResult stores the target instance at index 0 and the output path at index 1.
            Object[] objects = (Object[]) msg.obj;
            Screenshot screenshot = (Screenshot) objects[0];
            String output = (String) objects[1];
            if (screenshot != null) {
                screenshot.takeScreenshot(output);
            }
        }
    };

    private ScreenshotListener listener;
    /**
     * Starts as MODE_UNKNOWN; subclasses set it after probing, and because it is static it lasts
     * for the whole process.
     */
    protected static int mode = MODE_UNKNOWN;
    protected volatile MediaProjection projection;
    protected ExecutorService executor;
    protected BlockingQueue queue;
    private Bundle extras;
    protected Context context;

    public Screenshot(Context context) {
        this.context = context;
    }

    /**
     * Any exception from the root check is logged and reported as false.
     */
    public static boolean isRootAvailable() {
        boolean isRooted = false;
        try {
            isRooted = ShellUtils.hasRoot();
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }
        return isRooted;
    }

    private void dispatchMessage(Message message) {
        if (listener != null) {
            listener.handleMessage(message);
        }
    }

    /**
     * String.replace swaps every occurrence of the storage root, so if the root were
     * /storage/emulated/0, then /storage/emulated/0/x.png becomes /mnt/sdcard/x.png; null or empty
     * input is returned unchanged.
     */
    protected String toVirtualPath(String path) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (!TextUtils.isEmpty(path)) {
            path = path.replace(root, "/mnt/sdcard");
        }
        return path;
    }

    protected String toRealPath(String path) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (!TextUtils.isEmpty(path)) {
            path = path.replace("/mnt/sdcard", root);
        }
        return path;
    }

    /**
     * Only null or empty output gets a default: a 14-digit yyyyMMddHHmmss timestamp in the
     * device's default time zone plus .png, under /mnt/sdcard/screenshot.
     */
    protected String resolveOutputPath(String output) {
        if (TextUtils.isEmpty(output)) {
            String dateFormat = "yyyyMMddHHmmss";
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            String timestamp = sdf.format(new Date(System.currentTimeMillis()));
            String fileName = String.format("%s.png", timestamp);
            output = String.format("/mnt/sdcard/screenshot/%s", fileName);
        }
        return output;
    }

    /**
     * shutdown lets already queued tasks finish but refuses new ones.
     */
    public void stopExecutor() {
        if (executor != null) {
            executor.shutdown();
        }
    }

    /**
     * Delivered synchronously on the calling thread; with no listener set, the message is dropped.
     */
    public void notifyCancelled() {
        Message msg = Message.obtain();
        msg.what = 5;
        dispatchMessage(msg);
    }

    public void broadcastResult(int result, int imgId, String imgPath) {
        Intent intent = new Intent(screenshotAction);
        intent.setPackage(context.getPackageName());
        intent.putExtra(Screenshot.extraResult, result);
        intent.putExtra(Screenshot.extraImgId, imgId);
        intent.putExtra(Screenshot.extraImgPath, imgPath);
        intent.putExtra(Screenshot.extraCropMethod, getCropMethod());
        intent.putExtra(Screenshot.extraBundle, extras);
        // Clearing extras makes a bundle set by setExtras travel with exactly one broadcast,
        // whether result or error.
        extras = null;
        context.sendOrderedBroadcast(intent, null);
    }

    public void broadcastError(int result, int imgId, String imgPath, String msg) {
        Intent intent = new Intent(screenshotAction);
        intent.setPackage(context.getPackageName());
        intent.putExtra(Screenshot.extraResult, result);
        intent.putExtra(Screenshot.extraImgId, imgId);
        intent.putExtra(Screenshot.extraImgPath, imgPath);
        intent.putExtra(Screenshot.extraMsg, msg);
        intent.putExtra(Screenshot.extraCropMethod, getCropMethod());
        intent.putExtra(Screenshot.extraBundle, extras);
        extras = null;
        context.sendOrderedBroadcast(intent, null);
    }

    public void setQueue(BlockingQueue queue) {
        this.queue = queue;
    }

    public void setListener(ScreenshotListener listener) {
        this.listener = listener;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public void setProjection(MediaProjection projection) {
        this.projection = projection;
    }

    /**
     * A positive delay queues the request on the main looper, so takeScreenshot then runs on the
     * main thread; a zero or negative delay runs it right away on the caller's thread.
     */
    public void postResult(String output, long delay) {
        if (delay > 0) {
            Message msg = Message.obtain();
            Object[] objects = {this, output};
            msg.obj = objects;
            Screenshot.handler.sendMessageDelayed(msg, delay);
        } else {
            this.takeScreenshot(output);
        }
    }

    /**
     * Its value is attached as the crop_method extra on every broadcast.
     */
    public abstract int getCropMethod();

    public abstract void createExecutor();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void takeScreenshot(String output);

    public interface ScreenshotListener {
        void handleMessage(Message msg);
    }
}
