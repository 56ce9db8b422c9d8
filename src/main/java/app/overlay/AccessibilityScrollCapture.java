/*
 * Takes a long screenshot by swiping the screen through an accessibility service and stitching the
 * captured pages. markFinished starts a worker thread that takes a first capture and then waits
 * until onShown sets the inherited state to 4 and notifies it. The worker then repeats swipe,
 * pause and capture, and compares each new page with the previous one. It stops when the page no
 * longer changes, when a capture fails, when 19 pages are reached or when state leaves 4. Kept
 * pages are joined by matching bands around the swipe's start and end rows and written as a JPEG
 * to savePath, and progress and errors are reported as integer message codes.
 */
package app.overlay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;

import app.screenshot.Screenshot;
import app.util.AppInfo;
import app.bitmap.effect.Logger;
import app.util.DisplayInfo;

import com.melsabex.assistant.screenshot.ScreenshotManagerService;
import com.melsabex.assistant.scrollscreenshot.core.SSAccessibilityService;
import com.melsabex.kit.imageeditor.ImageMatcher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class AccessibilityScrollCapture extends BaseOverlay {
	private AccessibilityCaptureThread captureThread;

	public AccessibilityScrollCapture(Context context) {
		super(context);
	}

	/**
	 * True from API level 24 upward.
	 */
	public static boolean isNougatOrLater() {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N);
	}

	@Override
	public void markFinished() {
		super.markFinished();
		// A fresh worker is created for each finished overlay and kept in the field so that
		// onShown and stopExecutor can reach it.
		captureThread = new AccessibilityCaptureThread();
		captureThread.start();
	}

	@Override
	protected void onShown() {
		// The state change and notify happen under the worker's own monitor, the same lock that
		// run waits on, so the wake-up pairs with the re-check in run's wait loop.
		AccessibilityCaptureThread thread = captureThread;
		if (thread != null) {
			synchronized (thread) {
				state = 4;
				captureThread.notify();
			}
		}
	}

	@Override
	public void stopExecutor() {
		super.stopExecutor();
		// Once the reference is cleared, later onShown calls do nothing.
		captureThread = null;
	}

	class AccessibilityCaptureThread extends Thread {
		/**
		 * Paths of accepted pages in capture order; the last entry is the reference page for
		 * isSameAsLast, and mergeImages reads the whole list.
		 */
		private List paths = new LinkedList();
		/**
		 * Filled only when toGrayscale is called with isPixelDiff true.
		 */
		private Map grayCache = new HashMap();

		/**
		 * Decodes the new page and the last kept page and samples 1000 random points below startY.
		 * Points whose gray levels differ by at most 8 count as matches, and 960 or more matches
		 * (96%) mean no scroll happened. If either decode fails, the result stays true, which ends
		 * capture as "no change".
		 */
		boolean isSameAsLast(String path) {
			boolean same = true;
			Bitmap image = decodeBitmap(path);
			Bitmap image2 = decodeBitmap((String) paths.get(paths.size() - 1));
			if (image != null && image2 != null) {
				int imageWidth = image.getWidth();
				int imageHeight = image.getHeight();
				// Skip the status bar and the area just below it
				int startY = DisplayInfo.get(context2).dpToPx(80f) + DisplayInfo.get(context2).statusBarHeight;

				int r = 0;
				Random random = new Random();
				for (int i = 0; i < 1000; i++) {
					int x = random.nextInt(imageWidth);
					// y falls in [startY, imageHeight); if the image is not taller than startY,
					// nextInt throws, and run reports that as -6.
					int y = random.nextInt(imageHeight - startY) + startY;
					if (Math.abs(toGrayscale(image.getPixel(x, y), false)
							- toGrayscale(image2.getPixel(x, y), false)) <= 8) {
						r += 1;
					}
				}
				image.recycle();
				image2.recycle();
				same = r >= 960;
			}
			return same;
		}

		/**
		 * Returns null when decoding fails or runs out of memory.
		 */
		Bitmap decodeBitmap(String path) {
			Bitmap image = null;
			try {
				image = BitmapFactory.decodeFile(path);
			} catch (java.lang.OutOfMemoryError e) {
				Logger.logStackTrace(e);
			}
			return image;

		}

		/**
		 * Decodes the whole page, copies rectangle r into a new RGB_565 bitmap of r's size and
		 * recycles the full decode, so the caller owns only the band; out of memory gives null.
		 */
		Bitmap decodeRegion(String path, Rect r) {
			Bitmap image = null;
			try {
				image = BitmapFactory.decodeFile(path);
				Bitmap region = Bitmap.createBitmap(r.width(), r.height(),
						Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas();
				canvas.setBitmap(region);
				Rect dest = new Rect(0, 0, r.width(), r.height());
				canvas.drawBitmap(image, r, dest, null);
				image.recycle();
				image = region;
			} catch (java.lang.OutOfMemoryError e) {
				Logger.logStackTrace(e);
				image = null;
			}
			return image;

		}

		/**
		 * Weights red, green and blue 30/59/11 percent with integer division; pure white gives
		 * 255, and pure red gives 7650/100 = 76.
		 */
		int toGrayscale(int rgb, boolean isPixelDiff) {
			int result;
			if (isPixelDiff) {
				Object obj = grayCache.get(rgb);
				if (obj == null) {
					result = (((rgb >> 16) & 0xFF) * 30 + ((rgb >> 8) & 0xFF)
							* 59 + (rgb & 0xFF) * 11) / 100;
					grayCache.put(rgb, result);
				} else {
					result = ((Integer) obj).intValue();
				}
			} else {
				result = (((rgb >> 16) & 0xFF) * 30 + ((rgb >> 8) & 0xFF) * 59 + (rgb & 0xFF) * 11) / 100;
			}
			return result;

		}



		/**
		 * For each adjacent pair it matches band rect1 of page i against band rect2 of page i+1.
		 * The returned rows are shifted by each band's top into full-screen rows. Page i is kept
		 * from offsetY down to its match row, and page i+1 starts at its own match row. Example:
		 * height 2000 with bands 1250–1750 and 250–750, a match of (300, 300) becomes (1550, 550),
		 * so page i keeps rows up to 1550 and page i+1 starts at 550.
		 */
		Bitmap mergeImages(List paths, Rect rect1, Rect rect2) {
			Bitmap stitching = null;
			Bitmap part1 = null;
			Bitmap part2 = null;
			int resultHeight = 0;
			int wholeWidth = DisplayInfo.get(context2).width;
			int offsetY = 0;
			int size = paths.size();
			if (0 == size) {
				return null;
			} else if (1 == size) {
				return decodeBitmap((String) paths.get(0));
			}
			Rect[] rects = new Rect[size];
			for (int i = 0; i < size - 1; i++) {
				part1 = decodeRegion((String) paths.get(i), rect1);
				part2 = decodeRegion((String) paths.get(i + 1), rect2);
				int[] m = ImageMatcher.findBestMatchVertical(part1, part2);
				Logger.logLine(String.format(
						"merge_opencv:matched[%1$d-%2$d]=(%3$d,%4$d)", i ,
						i + 1, m[0], m[1]));
				m[0] += rect1.top;
				m[1] += rect2.top;
				part1.recycle();
				part2.recycle();
				rects[i] = new Rect(0, offsetY, wholeWidth, m[0]);
				resultHeight += (m[0] - offsetY);
				offsetY = m[1];
			}
			// The last page is kept down to the full screen height.
			rects[size - 1] = new Rect(0, offsetY, wholeWidth,
					DisplayInfo.get(context2).height);
			resultHeight += (DisplayInfo.get(context2).height - offsetY);
			stitching = Bitmap.createBitmap(wholeWidth, resultHeight,
					Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(stitching);
			offsetY = 0;
			// Second pass: each page is decoded again in full and drawn below the previous slice.
			for (int i = 0; i < size; i++) {
				Bitmap image = decodeBitmap((String) paths.get(i));
				canvas.drawBitmap(image, rects[i], new Rect(0, offsetY,
						wholeWidth, offsetY + rects[i].height()), null);
				offsetY += rects[i].height();
				image.recycle();
			}
			return stitching;
		}

		/**
		 * Writes a quality-100 JPEG and recycles the bitmap even when the file cannot be opened
		 * (-3). State is reset to 0 and paths cleared in every case, and 32 is posted only after a
		 * successful write; a null bitmap posts neither.
		 */
		void saveBitmap(Bitmap bitmap) {
			boolean success = false;
			if (bitmap != null) {
				OutputStream out = null;
				try {
					out = new FileOutputStream(savePath);
					bitmap.compress(CompressFormat.JPEG, 100, out);
					success = true;
				} catch (FileNotFoundException e) {
					Logger.logStackTrace(e);
					postEmptyMessage(-3);
				} finally {
					bitmap.recycle();
				}
			}
			state = 0;
			paths.clear();
			if (success) {
				postEmptyMessage(32);
			}
		}

		@Override
		public void run() {
			Logger.logLine("SSAccessible>> start");
			postEmptyMessage(20);
			new File(appDir).mkdirs();
			new File(cacheDir).mkdirs();
			new File(tempDir).mkdirs();
			// Capacity 1: Screenshot hands back one result per capture, and take blocks until it
			// arrives, so captures run strictly one at a time.
			BlockingQueue<String> queue = new ArrayBlockingQueue(1);
			Screenshot screen = ScreenshotManagerService.getScreenshot(context2);
			// A missing screenshot source or crop method 0 ends the run with -4.
			if (screen == null || screen.getCropMethod() == 0) {
				state = 3;
				postEmptyMessage(-4);
				return;
			}
			if (!SSAccessibilityService.isConnected()) {
				state = 3;
				postEmptyMessage(-7);
				return;
			}
			// Page files are named tempDir + page index + "_" + time in milliseconds + ".png"; the
			// first page has index 0.
			String commandPath = (tempDir + 0 + "_"
					+ System.currentTimeMillis() + ".png");
			screen.setQueue(queue);
			screen.takeScreenshot(commandPath);
			String screenCropImgPath = null;
			try {
				// An interrupt leaves the path null, which is reported below as -1.
				screenCropImgPath = queue.take();
			} catch (InterruptedException e) {
				Logger.logStackTrace(e);
			}

			if (TextUtils.isEmpty(screenCropImgPath)) {
				state = 3;
				postEmptyMessage(-1);
				return;
			} else {
				// The requested path is stored; the queued value only signals that the capture
				// succeeded.
				paths.add(commandPath);
			}
			// Message 30 is posted after 200 ms; the thread then blocks until onShown moves state
			// to 4.
			state = 1;
			postDelayedMessage(30, 200L);
			// Waits until the overlay is shown; an interruption cancels the capture.
			while (state != 4) {
				synchronized (this) {
					try {
						// Checked again under the lock, so a show between the loop test and
						// here is not missed.
						if (state != 4) this.wait();
						continue;
					} catch (InterruptedException e) {
						Logger.logStackTrace(e);
					}
				}
				// Reached only after an interrupt, because a normal wake-up takes the continue.
				cancelMessage(30);
				state = 3;
				postEmptyMessage(-5);
				return;
			}

			int sw = DisplayInfo.get(context2).width;
			int sh = DisplayInfo.get(context2).height;
			// The swipe runs at mid-width from 3/4 to 1/4 of the height; on a 1080x2000 screen
			// that is (540,1500) to (540,500) over 1000 ms.
			int sx = sw / 2;
			int sy2 = sh / 4;
			int sy1 = 3 * sy2;
			Logger.logLine("ScreenHeight=" + sh);

			int pageCount = 1;
			while (state == 4) {
				Logger.logLine("SSAccessible>> while 0");
				commandPath = (tempDir + pageCount + "_"
						+ System.currentTimeMillis() + ".png");

				Intent intent = new Intent(context2, SSAccessibilityService.class);
				intent.putExtra("type", "swipe");
				intent.putExtra("duration", 1000);
				intent.putExtra("startX", sx);
				intent.putExtra("startY", sy1);
				intent.putExtra("endX", sx);
				intent.putExtra("endY", sy2);
				context2.startService(intent);
				try {
					// Gives the 1000 ms swipe time to finish and the content time to settle before
					// the capture.
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					Logger.logStackTrace(e);
				}
				Logger.logLine("SSAccessible>> takeScreenshot 1");
				screen.takeScreenshot(commandPath);
				try {
					screenCropImgPath = queue.take();
				} catch (InterruptedException e) {
					Logger.logStackTrace(e);
				}
				Logger.logLine("SSAccessible>> takeScreenshot screenCropImgPath=" + screenCropImgPath);
				if (!TextUtils.isEmpty(screenCropImgPath)) {
					boolean sameAsLast;
					try {
						sameAsLast = isSameAsLast(commandPath);
					} catch (Exception e) {
						postEmptyMessage(-6);
						break;
					}
					if (sameAsLast) {
						postEmptyMessage(10);
						break;
					}
					paths.add(commandPath);
					// The progress value is pageCount/2 + 1, so pages 1, 2 and 3 report 1, 2 and
					// 2.
					postMessage(100, pageCount / 2 + 1);
					pageCount++;
					// At most 19 pages are kept, the first page included.
					if (pageCount >= 19) {
						Logger.logLine("SSAccessible>> takeScreenshot over");
						postEmptyMessage(31);
						break;
					}
				} else {
					postEmptyMessage(-1);
					break;
				}
			}
			// The capture source is released and the queue detached before stitching begins.
			screen.onDestroy();
			screen.setQueue(null);
			// A cancel (state reset to 0) keeps nothing: no stitched file and no pages.
			if (state != 4) {
				AppInfo.deleteRecursively(tempDir);
				paths.clear();
				postEmptyMessage(-5);
				return;
			}
			postEmptyMessage(11);
			// dlt is one eighth of the height, so each band is a quarter screen tall and centred
			// on a swipe row. With a height of 2000, startBand covers 1250–1750 and endBand
			// 250–750. Content near the start row of one page appears near the end row of the
			// next.
			int dlt = sh / 4 / 2;
			Rect startBand = new Rect(0, sy1 - dlt, sw, sy1 + dlt);
			Rect endBand = new Rect(0, sy2 - dlt, sw, sy2 + dlt);
			Bitmap bitmap = mergeImages(paths, startBand, endBand);
			saveBitmap(bitmap);
		}
	}
}
