/*
 * Takes a long screenshot on a rooted device by running screencap and input swipe through a root
 * shell, then stitches the pages with a row-by-row overlap search. markFinished starts a worker
 * that first picks storage paths, takes a first page and waits until onShown sets state 4. It then
 * swipes and captures until a page stops changing, a capture fails, 19 pages are reached or state
 * leaves 4. The pages are drawn into a canvas sized for one full screen plus half a screen per
 * extra page, cropped to the height actually used and saved as a JPEG, and the temporary page
 * files are deleted afterwards.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;

import app.screenshot.Screenshot;
import app.util.AppInfo;
import app.bitmap.effect.Logger;
import app.util.DisplayInfo;
import app.bitmap.effect.ShellUtils;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

@SuppressWarnings("all")
public class RootScrollCapture extends BaseOverlay {
	private RootCaptureThread captureThread;

	public RootScrollCapture(Context context) {
		super(context);
	}

	@Override
	public void markFinished() {
		super.markFinished();
		// Each finished overlay starts its own worker, which onShown later releases.
		captureThread = new RootCaptureThread();
		captureThread.start();
	}

	@Override
	protected void onShown() {
		// The state change and notify happen under the worker's monitor, the lock run waits on, so
		// the show is seen by the re-check inside the wait loop.
		RootCaptureThread thread = captureThread;
		if (thread != null) {
			synchronized (thread) {
				state = 4;
				captureThread.notify();
			}
		}
	}

	class RootCaptureThread extends Thread {
		private List paths = new LinkedList();
		private Map grayCache = new HashMap();

		/**
		 * Same random sampling test as the accessibility variant, but over the whole image height:
		 * 960 of 1000 points within 8 gray levels means the page did not move, and a failed decode
		 * also counts as unchanged.
		 */
		boolean isSameAsLast(String path) {
			boolean same = true;
			Bitmap image = decodeBitmap(path);
			Bitmap image2 = decodeBitmap((String) paths.get(paths.size() - 1));
			if (image != null && image2 != null) {
				int imageWidth = image.getWidth();
				int imageHeight = image.getHeight();
				int r = 0;
				Random random = new Random();
				for (int i = 0; i < 1000; i++) {
					int x = random.nextInt(imageWidth);
					int y = random.nextInt(imageHeight);
					if (Math.abs(toGrayscale(image.getPixel(x, y), false)
							- toGrayscale(image2.getPixel(x, y), false)) <= 8) {
						r++;
					}
				}
				image.recycle();
				image2.recycle();
				same = r >= 960;
			}
			return same;
		}

		// Searches img2 for a row matching row "top" of img1, moving alternately
		// up and down from "bottom"; returns the row after the match.
		int findOverlapOffset(int top, int bottom, Bitmap img1, Bitmap img2) {
			// If no row matches, or the match lies more than 100 rows from bottom, bottom itself
			// is returned.
			int result = bottom;
			int width = Math.min(img1.getWidth(), img2.getWidth());
			int height = img2.getHeight();
			int offset = 1;
			int n = bottom, i;
			boolean success = true;
			while (success) {
				// A row matches only if every pixel across the shared width passes pixelsSimilar.
				for (i = 0; i < width; i++) {
					if (!pixelsSimilar(img1.getPixel(i, top),
							img2.getPixel(i, n))) {
						success = false;
						break;
					}
				}
				// Rows are tried in the order bottom, +1, -1, +2, -2 and so on. Odd offsets step
				// below bottom and even offsets step above it. Leaving the top of the image
				// switches to offset -1, which jumps one row past the lowest row tried so far and
				// scans downward only. Leaving the bottom switches to offset -2, which jumps above
				// the highest row tried and scans upward only.
				if (success == false) {
					if (-1 == offset) {
						n++;
					}
					else if (-2 == offset) {
						n--;
					}
					else if (offset % 2 == 0) {
						n -= offset;
						if (n < 0) {
							n += offset + 1;
							offset = -1;
						} else {
							offset++;
						}
					} else {
						n += offset;
						if (n > height) {
							n -= offset + 1;
							offset = -2;
						} else {
							offset++;
						}
					}
					// The search ends once n leaves [0, height) with no match.
					success = n >= 0 && n < height;
				} else {
					break;
				}
			}
			if (success) {
				result = n + 1;
			}
			if (Math.abs(result - bottom) > 100) {
				result = bottom;
			}
			return result;
		}

		Bitmap decodeBitmap(String path) {
			Bitmap image = null;
			try {
				image = BitmapFactory.decodeFile(path);
			} catch (java.lang.OutOfMemoryError e) {
				Logger.logStackTrace(e);
			}
			return image;
		}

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
		 * Uses a tolerance of 4 gray levels, stricter than the 8 used to detect an unchanged page.
		 */
		boolean pixelsSimilar(int p1, int p2) {
			return Math.abs(toGrayscale(p1, false) - toGrayscale(p2, false)) <= 4;
		}

		public void run() {
			postEmptyMessage(20);
			// Runs before the directories are created, so mkdirs uses the rewritten paths.
			selectStoragePaths();
			new File(appDir).mkdirs();
			new File(cacheDir).mkdirs();
			new File(tempDir).mkdirs();
			// Without root, no shell command can run, and the run ends with -4.
			if (ShellUtils.hasRoot() == false) {
				state = 3;
				postEmptyMessage(-4);
				return;
			}
			else {
				String commandPath = tempDir + 0 + "_"
						+ System.currentTimeMillis() + ".png";
				// screencap -p writes the current screen as a PNG to the given path.
				String command = ("/system/bin/screencap -p " + commandPath);
				ShellUtils.CommandResult cmdResult = ShellUtils.exec(command,true);
				if (cmdResult.isSuccess() == false) {
					state = 3;
					postEmptyMessage(-1);
					return;
				}
				else {
					paths.add(commandPath);
				}
			}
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
				cancelMessage(30);
				state = 3;
				postEmptyMessage(-5);
				return;
			}

			int skipX = DisplayInfo.get(context2).width / 2;
			// The command swipes at mid-width from 3/4 to 1/4 of the height and lasts
			// height/2*6/density ms. For example, 1080x2000 at density 3.0 gives "input
			// touchscreen swipe 540 1500 540 500 2000".
			String cmdSwipe = ("input touchscreen swipe " + skipX + " " + DisplayInfo
					.get(context2).height / 4 * 3 + " " + skipX + " "
					+ DisplayInfo.get(context2).height / 4 + " "
					+ (int) (DisplayInfo.get(context2).height / 2 * 6 / DisplayInfo
					.get(context2).density));

			int pageCount = 1;
			while (state == 4) {
				String commandPath = (tempDir + pageCount + "_"
						+ System.currentTimeMillis() + ".png");
				// The swipe's own result is not checked; only the capture that follows decides
				// whether the loop continues.
				ShellUtils.exec(cmdSwipe,true);
				String command = ("/system/bin/screencap -p " + commandPath);
				ShellUtils.CommandResult cmdResult = ShellUtils.exec(
						command,true);
				if (cmdResult.isSuccess() == false) {
					postEmptyMessage(-1);
					break;
				}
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
				postMessage(100, pageCount / 2 + 1);
				pageCount++;
				if (pageCount >= 19) {
					postEmptyMessage(31);
					break;
				}
			}

			// A cancel (state reset to 0) keeps nothing: no stitched file and no pages.
			if (state != 4) {
				AppInfo.deleteRecursively(tempDir);
				postEmptyMessage(-5);
				return;
			}
			int stitchHeight;
			// This is an upper bound: the first page is full height and each later page adds at
			// most half a screen. For example, height 2000 with 4 pages gives 2000 + 3*2000/2 =
			// 5000.
			if (pageCount == 1) {
				stitchHeight = DisplayInfo.get(context2).height;
			} else {
				stitchHeight = DisplayInfo.get(context2).height
						+ (pageCount - 1) * DisplayInfo.get(context2).height
						/ 2;
			}

			int stitchWidth = DisplayInfo.get(context2).width;
			Bitmap bitmap = Bitmap.createBitmap(stitchWidth, stitchHeight,
					Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);

			int skipTop = DisplayInfo.get(context2).height * 5 / 32;
			int skipBottom = 0;
			int skipHeight = DisplayInfo.get(context2).height / 2;
			// skipBottom2 is the stitched row to look for on the next page, and it starts at 3/4
			// of the height. previousHeight is where the search starts on that page, a quarter of
			// the height, because each swipe moves content up by half a screen. skipBottom records
			// how much of the canvas is filled.
			int skipTop2 = DisplayInfo.get(context2).height / 4;
			int skipBottom2 = skipTop2 * 3;
			int previousHeight = DisplayInfo.get(context2).height / 4;
			int targetWidth = DisplayInfo.get(context2).width;
			boolean allDecoded = true;
			for (int i = 0; i < pageCount; i++) {
				String commandPath = (String) paths.get(i);
				Bitmap image = decodeBitmap(commandPath);
				if (image != null) {
					// The first page is drawn whole, and it fills the canvas to one screen height.
					if (i == 0) {
						canvas.drawBitmap(image, 0, 0, null);
						skipBottom = DisplayInfo.get(context2).height;
					} else if (pageCount - 1 == i) {
						// The last page is copied from the row after the match down to the screen
						// bottom. For example, with a match at row 500 on a 2000-row screen, rows
						// 501–2000 are appended at skipBottom2.
						skipTop2 = findOverlapOffset(skipBottom2, previousHeight,
								bitmap, image);
						previousHeight = DisplayInfo.get(context2).height;
						int copyHeight = (previousHeight - skipTop2);
						if (copyHeight > 0) {
							skipBottom2 += copyHeight;
							canvas.drawBitmap(image, new Rect(0, skipTop2,
									targetWidth, previousHeight), new Rect(0,
									skipBottom2 - copyHeight, targetWidth,
									skipBottom2), null);
							skipBottom = skipBottom2;
						}
						previousHeight = DisplayInfo.get(context2).height / 4;

					} else {
						// A middle page contributes at most half a screen from the row after the
						// match. For example, with height 2000 and skipBottom2 1500, a match at
						// row 500 gives skipTop2 501 and copies 1000 rows into canvas rows
						// 1500–2500. skipBottom2 then becomes 2500.
						skipTop2 = findOverlapOffset(skipBottom2,
								previousHeight, bitmap, image);
						previousHeight = Math.min(skipTop2 + skipHeight,
								DisplayInfo.get(context2).height);
						int copyHeight = (previousHeight - skipTop2);
						if (copyHeight > 0) {
							skipBottom2 += copyHeight;
							canvas.drawBitmap(image, new Rect(0, skipTop2,
									targetWidth, previousHeight), new Rect(0,
									skipBottom2 - copyHeight, targetWidth,
									skipBottom2), null);
							skipBottom = skipBottom2;
						}
						previousHeight = DisplayInfo.get(context2).height / 4;
					}
					image.recycle();
				} else {
					// A page that cannot be decoded stops stitching with -2, and nothing is saved.
					postEmptyMessage(-2);
					allDecoded = false;
					break;
				}
			}
			if (allDecoded) {
				// Crops to the filled height. For example, 4 pages filling 4999 of 5000 rows yield
				// a 4999-row image.
				if (skipBottom < stitchHeight) {
					Bitmap image = Bitmap.createBitmap(stitchWidth, skipBottom,
							Bitmap.Config.RGB_565);
					canvas = new Canvas(image);
					canvas.drawBitmap(bitmap, new Rect(0, 0, targetWidth,
							skipBottom), new Rect(0, 0, targetWidth, skipBottom), null);
					bitmap.recycle();
					bitmap = image;
				}
				OutputStream out;
				try {
					// Saved as a quality-100 JPEG; an IOException posts -3 and suppresses the
					// success message 32.
					out = new FileOutputStream(savePath);
					bitmap.compress(CompressFormat.JPEG, 100, out);
					out.close();
				} catch (IOException e) {
					Logger.logStackTrace(e);
					postEmptyMessage(-3);
					allDecoded = false;
				}
				bitmap.recycle();
			}
			// Runs after both success and failure; the early returns above skip it. Success is
			// reported only when the file was written.
			grayCache.clear();
			AppInfo.deleteRecursively(tempDir);
			if (allDecoded) {
				postEmptyMessage(32);
			}
			// Resets state for the next capture, also after a failed decode or save.
			state = 0;
		}
	}

	/**
	 * The mode is decided once, while it is unknown, by listing /mnt/sdcard through the root
	 * shell. Empty output selects no-root mode and anything else selects root mode. Because
	 * Screenshot.mode is static, the choice carries over to later captures. The four storage paths
	 * are then rewritten with toVirtualPath or toRealPath to match the mode.
	 */
	private void selectStoragePaths() {
		if (Screenshot.MODE_UNKNOWN == Screenshot.mode) {
			if (TextUtils.isEmpty(ShellUtils
					.exec("ls /mnt/sdcard/",true).output)) {
				Screenshot.mode = Screenshot.MODE_NO_ROOT;
			} else {
				Screenshot.mode = Screenshot.MODE_ROOT;
			}
		}
		if (Screenshot.MODE_ROOT == Screenshot.mode) {
			appDir = toVirtualPath(appDir);
			cacheDir = toVirtualPath(cacheDir);
			tempDir = toVirtualPath(tempDir);
			savePath = toVirtualPath(savePath);
		} else if (Screenshot.MODE_NO_ROOT == Screenshot.mode) {
			appDir = toRealPath(appDir);
			cacheDir = toRealPath(cacheDir);
			tempDir = toRealPath(tempDir);
			savePath = toRealPath(savePath);
		}
	}

	public static boolean isRootAvailable2() {
		return ShellUtils.hasRoot();
	}
}
