/*
 * Manages the app's screenshot files on Android. It builds timestamped paths in the temp folder,
 * scales bitmaps and writes them there, and reads them back from file paths or content URIs. Saved
 * files can be copied into the system gallery through MediaStore and announced to the media
 * scanner. They can later be removed from both MediaStore and disk, including every path listed
 * after the first line of the temp folder's path.txt. Folder listings return jpg and png paths,
 * newest first. A single instance, built with the first caller's context, uses that context for
 * permission checks, broadcasts and locale.
 */
package com.zalnolia.screenshot.domain;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zalnolia.screenshot.application.MyApplication;

import app.display.util.AppPrefs;
import app.display.util.AppStrings;
import app.bitmap.effect.Logger;
import org.ixrotor.android.lib.permission.PermissionItem;
import org.ixrotor.android.lib.permission.PermissionManager;
import app.device.DeviceHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class ScreenshotStorage {
    
    /**
     * Volatile, so the double check in getInstance never sees a half-built object.
     */
    public static volatile ScreenshotStorage instance;
    private Bitmap bitmapCache;
    private Bitmap thumbBitmap;
    private Bitmap tempBitmap;
    private Context context;
    /**
     * Plain flag, read and written only through isEnabled and setEnabled.
     */
    boolean enabled = false;
    
    public ScreenshotStorage(Context mContext) {
        context = mContext;
        bitmapCache = null;
        thumbBitmap = null;
        tempBitmap = null;
    }

    /**
     * The context passed on the first call is kept for good, and contexts passed on later calls
     * are ignored.
     */
    public static ScreenshotStorage getInstance(Context context) {
        if (instance == null) { // 双重校验防止同步等待
            synchronized (ScreenshotStorage.class) {
                if (instance == null) {
                    instance = new ScreenshotStorage(context);
                }
            }
        }
        return instance;
    }
    
    /*
     * 按比例缩放图片
     * @param origin 原图
     * @param w 目标宽度
     * @param h 目标高度
     * @return 新的bitmap
     */
    public Bitmap scaleBitmap(Bitmap origin, int w, int h) {
        float wh1 = 0;
        float wh2 = 0;
        int width = origin.getWidth();
        int height = origin.getHeight();
        wh1 = (float) width / height;// 图片比例
        wh2 = (float) w / width;
        float wh3 = (float) h / height;
        Matrix matrix = new Matrix();
        float ratio = 0;
        // Scales uniformly so the result fits inside w by h. If the box is relatively wider than
        // the picture, height sets the ratio; otherwise width does. Example: 1080x1920 into
        // 540x540 gives 1.0 >= 0.5625, so ratio = 540/1920 = 0.28125 and the result is about 304
        // by 540.
        if ((float) w / h >= wh1) {
            ratio = wh3;
            matrix.postScale(ratio, ratio);
        } else {
            ratio = wh2;
            matrix.postScale(ratio, ratio);
        }
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }
    
    public String insertImageToMedia(String filePath) {
        String cameraUrl = null;
        // Returns null without doing anything unless the path is non-empty, storage permission is
        // held and the preference asks for copies in the album.
        if (!TextUtils.isEmpty(filePath) && hasStoragePermission() && AppPrefs.isSaveToAlbum()) {
            // The file name after the last separator becomes the MediaStore title.
            final String cameraName = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
            try {
                cameraUrl = MediaStore.Images.Media.insertImage(context.getContentResolver(), filePath, cameraName, null);
            } catch (FileNotFoundException e) {
                Logger.logStackTrace(e);
            }
            // The scan broadcast goes out even when insertImage threw.
            scanMediaFile(filePath);
            // The content URI string of the new MediaStore row, or null if the insert failed.
            return cameraUrl;
        }else {
            return null;
        }
    }
    
    
    /**
     * 删除媒体数据
     */
    public void deleteTempFile() {
    	List<String> paths=new ArrayList<String>();
    	String temp=AppStrings.ScreenshotPaths.tempDir;
    	if(TextUtils.isEmpty(temp)){
    		return;
    	}									
    	// path.txt holds one file path per line; clearTxtFile empties this same file.
    	String path = temp+"/path.txt";
    	File cp=new File(path);
    	if(cp.exists()){
    		try {
				// An IOException is swallowed, and any lines read before it are still processed
				// below.
				BufferedReader br= new BufferedReader(new FileReader(cp));
				String s="";
				while((s = br.readLine()) != null){
					paths.add(s);
				}
				br.close();
			} catch (IOException e) {}
    	}
    	int count=paths.size();
    	// The loop starts at index 1, so the first line is left alone. With the lines a, b and c,
    	// only b and c are removed from MediaStore and from disk.
    	for(int i=1;i<count;i++){
    		deleteMedia(paths.get(i));
    		deleteStorageFile(paths.get(i));
    	}
    }
    
    /**
     * 删除媒体数据
     * 
     * @param path
     */
    public void deleteMedia(String path) {
        // Nothing is removed while external storage is not mounted.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = MyApplication.getInstance().getContentResolver();
        if (TextUtils.isEmpty(path)){
            return;
        }
        try {
            // Deletes every image row whose DATA column equals path exactly.
            resolver.delete(uri, MediaStore.Images.Media.DATA + "=?", new String[] { path });
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }
    }
    
    public void deleteMediaUri(String uri) {
    	if(!TextUtils.isEmpty(uri)){
	    	// Returns quietly without storage permission. From Android 10 on, hasStoragePermission
	    	// reports true, so the delete is always tried.
	    	if(!hasStoragePermission())
	    		return;
	        Uri myUri = Uri.parse(uri);
	        ContentResolver resolver = MyApplication.getInstance().getContentResolver();
	        try {
				// Expects a content URI such as the one insertImageToMedia returns; failures are
				// only logged.
				resolver.delete(myUri, null, null);
		    } catch (Exception e) {
		        Logger.logStackTrace(e);
		    }
    	}
    }
    
    /**
     * 清空路径记录文件
     * 
     */
    public void clearTxtFile() {
    	String temp=AppStrings.ScreenshotPaths.tempDir;
    	if(TextUtils.isEmpty(temp)){
    		return;
    	}									
    	// Truncates to zero length rather than deleting, so path.txt keeps existing; a missing
    	// file stays missing.
    	String path = temp+"/path.txt";
    	File cp=new File(path);
    	if(!cp.exists()){
    		return;
    	}
    	try {
			FileOutputStream fileOutputStream = new FileOutputStream(cp);
			fileOutputStream.write("".getBytes());
			fileOutputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public File deleteStorageFile(String mPath){
    	File mFile = null;
    	try {
    		// A null path makes the File constructor throw, which is logged, and null is returned.
    		// Otherwise the File comes back whether or not it existed or was deleted.
    		mFile = new File(mPath);
    		if (mFile.exists()) {
    			mFile.delete();
    		}
    	} catch (Exception e) {
    		Logger.logLine(" mPath " + mPath);
    	}
		return mFile;
    }

    public int getSdkVersion() {
        int version = 0;
        try {
            // Build.VERSION.SDK is the API level as a string; a value that is not numeric yields
            // 0.
            version = Integer.valueOf(android.os.Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            version = 0;
        }
        return version;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Bitmap loadBitmap(String path) {
        if (path == null) return null;
        if (path.startsWith("content://") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try (ParcelFileDescriptor pfd = MyApplication.getInstance().getContentResolver().openFileDescriptor(Uri.parse(path), "r")) {
                if (pfd != null) {
                    FileDescriptor fd = pfd.getFileDescriptor();
                    return BitmapFactory.decodeFileDescriptor(fd);
                }
            } catch (IOException e) {
                // fallthrough -> return null
            }
            return null;
        }
        path = path.replace("file://", "");
        File file = new File(path);
        if (!file.exists()) return null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inInputShareable = true;
            options.inPurgeable = true;
            // decodeFile returns null for data it cannot decode, without throwing.
            return BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
	public List listScreenshotPaths() {
		return listPictures(new File(AppPrefs.getScreenshotSavePath()));
	}

	/**
	 * The pictures in the folder that holds picturePath, listed as listScreenshotPaths lists the
	 * save folder.
	 */
	public List listPictures(String picturePath) {
		return listPictures(new File(picturePath).getParentFile());
	}

	/**
	 * Returns null, not an empty list, when the folder is missing or unreadable or holds no
	 * matching file, so callers must check for null.
	 */
	private List listPictures(File dir) {
		if(!dir.exists())
				return null;
		if(!dir.canRead())
			return null;
		File[] files = dir.listFiles(new FileFilter() {
			
			@Override
			public boolean accept(File file) {
				// The check ignores case, so "A.JPG" and "b.Png" both pass, while ".jpeg" files do
				// not.
				String name = file.getName().toLowerCase();
				if(name.endsWith(".jpg"))
					return true;
				if(name.endsWith(".png"))
					return true;
				return false;
			}
		});
		if(files==null || files.length<=0)
			return null;
		Arrays.sort(files, new Comparator<File>() {
			
			private int _compare(File file1, File  file2) {
				// Newer files sort first: a positive gap means file1 was modified later, and -1
				// puts it ahead. Comparing the sign avoids casting the long gap to int.
				long gap = file1.lastModified() - file2.lastModified();
				if (gap > 0) {
					return -1;
				}else if (gap < 0) {
					return 1;
				}else {
					return 0;
				}
			}
			
			/**
			 * 实现Comparator接口的目的是为了给Arrays.sort()或者Collections.sort()传入排序规则<br>
			 * 除了可以实现Comparator新建一个排序类之外，还可以在调用该实现方法的时候传入<br>
			 * 按照系统实现的内部类{@link Comparator}的实现规范来实现一个匿名内部类
			 */
			@Override
			public int compare(File arg0, File arg1) {
				return _compare(arg0, arg1);
				//这里是自定义的比较两个文件最后修改时间先后的逻辑
			}
		});
		List list = new ArrayList(files.length);
		for (File file : files) {
			list.add(file.getAbsolutePath());
		}
		return list;
	}
	
	public boolean hasStoragePermission(){
		// From Android 10 on, storage permission is reported as held without any check.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
			return true;
		}
		List<PermissionItem> permissions = new LinkedList<>();
		permissions.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "\u4f7f\u7528\u5916\u90e8\u5b58\u50a8", false,"\u622a\u5c4f\u540e\u81ea\u52a8\u5b58\u5165\u7cfb\u7edf\u76f8\u518c"));
		permissions = PermissionManager.getInstance().filterDenied(context, permissions);
		// True when filterDenied hands back an empty list.
		return permissions.size() == 0;
	}
	
	public void ensureDirectory(String pathdirectory){
		File file =new File(pathdirectory);
		if(!file.exists()) {
			// mkdirs also creates missing parent folders, and its result is not checked.
			file.mkdirs();
		}
	}
	
	public String createScreenshotPath() {
		String format = AppPrefs.getImageFormat();
		// Any format other than exactly "JPG" gives a .png name, and saveBitmap later picks the
		// encoder from this extension.
		String extension= format.equals("JPG")?".jpg":".png";
		String path=AppStrings.ScreenshotPaths.tempDir;
		ensureDirectory(path);
		ScreenshotStorage.getInstance(MyApplication.getInstance()).ensureDirectory(path);
		String name=DeviceHelper.getTimestamp();
		// Example: <tempDir>/Screenshot_<timestamp>.png.
		return path+"/Screenshot_"+name+extension;
	}
	
	public boolean saveBitmap(String path,Bitmap bitmap){
		if(bitmap==null)
			return false;
		File mFile=new File(path);
		try {
			// An existing file is kept, and the stream below then overwrites its contents.
			mFile.createNewFile();
			FileOutputStream out = new FileOutputStream(mFile);
			int srcWidth=bitmap.getWidth();
			int srcHeight=bitmap.getHeight();
			// The target width is the screen width from preferences, and the height follows the
			// source aspect ratio.
			int x=AppPrefs.getScreenWidth();
			// Example: a 1080x1920 source on a 720-wide screen gives resultY = 720*1920/1080 =
			// 1280. Both areas then equal 1,382,400, so the bitmap is written at 720x1280.
			int resultY=(int) (x*((float)srcHeight/(float)srcWidth));
			long resultSize=srcWidth*resultY;
			long srcSize=srcHeight*x;
			int y=resultY;
			// The two areas differ only through truncation of resultY, and then x is trimmed to
			// match. Example: 1000x1999 at 720 gives resultY = 1439 and resultSize = 1,439,000,
			// below srcSize = 1,439,280, so x becomes 1439000/1999 = 719.
			if (resultSize>srcSize) {
				y=(int) (srcSize/srcWidth);
			}else if (resultSize<srcSize) {
				x=(int) (resultSize/srcHeight);
			}
			// No upscaling when both sides would grow: a 540x960 source on a 1080-wide screen is
			// saved at 540x960.
			if (x>srcWidth && y>srcHeight) {
				x=srcWidth;y=srcHeight;
			}
			Matrix matrix=new Matrix();
			matrix.reset();
			float scaleWidth1=(float)x/srcWidth;
			float scaleHeight1=(float)y/srcHeight;
			matrix.postScale(scaleWidth1, scaleHeight1);
			Bitmap newBitmap=Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix,true);
			// Encoded as the file extension says: JPEG for ".jpg", PNG otherwise.
			newBitmap.compress(path.toLowerCase().endsWith(".jpg") ? Bitmap.CompressFormat.JPEG
					: Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Each failure is printed and reported as false.
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public void scanMediaFile(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return;
		}
		// Paths under /mnt/sdcard are rewritten to the real external storage root before the scan.
		filePath = filePath.replace("/mnt/sdcard",Environment.getExternalStorageDirectory().getAbsolutePath());
		Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(new File(filePath));
		scanIntent.setData(uri);
		// The broadcast asks the media scanner to index this one file.
		context.sendBroadcast(scanIntent);
	}

	/**
	 * @param enabled the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public boolean isChineseLocale(){
		// Only the country of the current configuration locale is checked, so the language plays
		// no part.
		if(context.getResources().getConfiguration().locale.getCountry().equals("CN") || context.getResources().getConfiguration().locale.getCountry().equals("TW")){
			return true;
		}
		return false;
	}
}
