/*
 * Two unrelated static helpers. getPathFromUri tries, in order, a file Uri, then a document Uri
 * (KitKat and later), then any content Uri, reading the DATA column of the first row through
 * queryData. isSameDay compares calendar year and day of year in the default time zone.
 */
package app.bitmap.effect;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.util.Calendar;

public abstract class FilePathUtil {

    /**
     * The file path behind a picture Uri: a file Uri, a media or external-storage document, or a
     * content Uri whose provider gives the DATA column (the gallery, the photo picker). Null when
     * none can be found.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids have the form "type:rest"; the limit of 2 keeps later colons in the
            // rest, so "primary:DCIM/a:b.png" gives ["primary", "DCIM/a:b.png"].
            String[] parts = DocumentsContract.getDocumentId(uri).split(":", 2);
            if (parts.length < 2) {
                return null;
            }
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Only the primary volume is mapped: "primary:Pictures/x.png" becomes the external
                // storage directory plus "/Pictures/x.png"; any other volume id gives null.
                return "primary".equalsIgnoreCase(parts[0])
                        ? Environment.getExternalStorageDirectory() + "/" + parts[1] : null;
            }
            // "image:42" queries the images table for _ID 42; video or audio documents fall
            // through to null.
            if ("com.android.providers.media.documents".equals(uri.getAuthority()) && "image".equals(parts[0])) {
                return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{parts[1]});
            }
            // Document Uris from other providers return null here and never reach the generic
            // content branch below.
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return queryData(context, uri, null, null);
        }
        return null;
    }

    private static String queryData(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor, and a null cursor is allowed; a missing DATA
        // column or a refused query is logged and gives null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }
        return null;
    }

    /**
     * Whether both times fall on the same local calendar day.
     */
    public static boolean isSameDay(long time1, long time2) {
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(time1);
        Calendar second = Calendar.getInstance();
        second.setTimeInMillis(time2);
        // Both fields are needed: the first of January 2023 and the first of January 2024 share
        // day of year 1.
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }
}
