/*
 * Asks the system to take a screenshot by sending a broadcast, then picks the newest image out of
 * the external media store and reports its id and file path. The call order is takeScreenshot to
 * send the request, then createExecutor to start the loader on the shared root scope.
 * onLoadFinished then hands the cursor to readLatestScreenshot, which only acts while a capture
 * request is pending. Loader lifecycle calls are forwarded to the root scope that ScopeRegistry
 * keeps.
 */
package app.capture;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.screenshot.Screenshot;
import app.bitmap.effect.Logger;
import support.DeviceSupport;

/**
 * Requests a screenshot by broadcast and reads the most recent image from the media store
 */
public class LatestScreenshotLoader extends Screenshot implements LoaderManager.LoaderCallbacks {

    /**
     * Set only after a capture broadcast is sent without throwing, and cleared once a result is
     * reported, so a cursor delivered without a pending request is ignored.
     */
    private boolean captureRequested;
    /**
     * The same id is used to start and to destroy the loader, so both calls act on one loader
     * within the root scope.
     */
    private static int loaderId = 1;

    // Whether the screenshot function is supported
    public static boolean isCaptureSupported() {
        // Both the support check and the Xiaomi brand match must pass.
        return DeviceSupport.isSupported()
                && DeviceInfo.isXiaomi();
    }

    public LatestScreenshotLoader(Context context) {
        super(context);
    }

    private void sendCaptureBroadcast(Context context) {
        try{
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.intent.action.CAPTURE_SCREENSHOT");
            context.sendBroadcast(intent);
            // Set only if sendBroadcast returned normally; on an exception the flag stays as it
            // was and an error is reported instead.
            captureRequested = true;
        } catch ( Exception ex ) {
            // Reports RESULT_FAILED with id -1, no uri and the exception message.
            broadcastError(RESULT_FAILED, -1, null, ex.getMessage());
        }
    }

    @Override
    public int getCropMethod() { return 3; }

    @Override
    public void createExecutor() {
        // getRootScope returns the same cached scope on every call, so the loader started here is
        // the one that stopExecutor destroys.
        ScopeRegistry.getRootScope().initLoader(loaderId, null, this);
    }

    @Override
    public void stopExecutor() {
        ScopeRegistry.getRootScope().destroyLoader(loaderId);
    }

    @Override
    public void onStop() {
        ScopeRegistry.getRootScope().doStop();
    }

    @Override
    public void onDestroy() {
        ScopeRegistry.getRootScope().doDestroy();
    }

    @Override
    public void takeScreenshot(String uri) {
        // On other brands no broadcast is sent and captureRequested stays unchanged, so no result
        // follows.
        if (DeviceInfo.isXiaomi()) {
            LatestScreenshotLoader.this.sendCaptureBroadcast(context);
        }
    }

    // 使用数据库查询的方式获取刚拍摄的屏幕截图
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        final Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Oldest first, with no LIMIT (recent media providers reject it in the sort order), so the
        // last row read is the image with the highest _ID.
        return new CursorLoader(context,
                baseUri, null, null, null,
                BaseColumns._ID + " ASC");
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor)data;
        readLatestScreenshot(loader, cursor);
    }

    /**
     * Cursor 中存储着原图（原尺寸）的 File URI
     * */
    public void readLatestScreenshot(Loader loader, Cursor cursor) {
        Logger.logLine(cursor + "");
        // Without a pending request or a cursor, nothing is reported and the flag is left as it
        // is.
        if ( ! captureRequested || cursor == null )
            return;

        cursor.moveToFirst();
        // With an empty cursor the loop never runs, so the result is sent with id 0 and a null
        // uri.
        int lastId = 0;
        String lastUri = null;
        int intCount = cursor.getCount();
        final int idColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
        final int dateColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
        // Unlike the other two lookups, this one throws if the file path column is absent.
        final int dataColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // Each pass overwrites lastId and lastUri, so after the loop they hold the values of the
        // final row.
        for (int i = 0; i < intCount; i++) {
            cursor.moveToPosition(i);
            cursor.getLong(dateColumnIndex);
            lastId = cursor.getInt(idColumnIndex);
            lastUri = cursor.getString(dataColumnIndex);
        }

        Logger.logLine("截屏保存在：" + lastUri);
        // Cleared before reporting, so further cursors from the same loader do not report again
        // until another capture is requested.
        captureRequested = false;
        broadcastResult(RESULT_OK, lastId, lastUri);
    }

}
