package app.updater;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import analytics.AppUpdater;
import analytics.UpdateLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File helpers of the updater: the apk folder, checksums and the install intent.
 */
public class FileUtils {

    /**
     * The version name of the running app, or "" when it can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * True when the file's MD5 equals md5 (hex, any case).
     */
    public static boolean verifyMd5(File file, String md5) {
        return md5 != null && md5.equalsIgnoreCase(digest(file, "MD5"));
    }

    /**
     * True when the file's SHA-1 equals the check code (hex, any case).
     */
    public static boolean isValid(File file, String checkCode) {
        return checkCode != null && checkCode.equalsIgnoreCase(digest(file, "SHA-1"));
    }

    public static void deleteRecursively(File file) {
        if (file == null) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * Opens the system installer for the apk, through the updater's FileProvider from Android 7 on.
     */
    public static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, AppUpdater.getInstance().getFileProviderAuthority(), apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The folder for update files: the app's external files area (readable by the installer
     * before Android 7), or internal storage when internal is true or there is no external one.
     */
    public static File getApkDir(Context context, boolean internal) {
        File base = internal ? null : context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return new File(base, "apk");
    }

    /**
     * True when the file is an apk of the given package and version name.
     */
    public static boolean verifyApkInfo(Context context, File file, String packageName, String versionName) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
        return info != null && info.packageName != null && info.packageName.equals(packageName)
                && info.versionName != null && info.versionName.equals(versionName);
    }

    private static String digest(File file, String algorithm) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                md.update(buffer, 0, count);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            UpdateLog.printTrace(e);
            return null;
        }
    }
}
