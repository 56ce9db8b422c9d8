/*
 * Loads bitmaps from files and raw resources, reads image bounds without decoding pixels, and
 * blurs a bitmap. blur copies the pixels into an int array and runs blurPass twice. Each pass
 * box-averages along rows and writes its output transposed, so the second pass, given swapped
 * dimensions, averages the original columns and restores the original layout.
 */
package app.bitmap.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public abstract class ImageUtils {

    public static Bitmap blur(Bitmap original) {
        final int RADIUS = 8;
        final int width = original.getWidth();
        final int height = original.getHeight();

        final int pixelCount = width * height;

        int[] src = new int[pixelCount];
        int[] tmp = new int[pixelCount];
        final Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        original.getPixels(src, 0, width, 0, 0, width, height);

        // The first pass blurs rows into tmp as columns; the second reads tmp with width and
        // height swapped and writes back into src in the original orientation.
        blurPass(src, tmp, width, height, RADIUS);
        blurPass(tmp, src, height, width, RADIUS);

        result.setPixels(src, 0, width, 0, 0, width, height);

        return result;
    }

    private static void blurPass(int[] src, int[] dst, int width, int height, int radius) {
        int widthMinus1 = width - 1;
        int r = radius * 2 + 1;
        // A channel's sum over the window is at most 255 * r, below 256 * r, so the table gives
        // the window average without a division per pixel; with radius 8, r is 17 and the table
        // has 4352 entries.
        int[] divideTable = new int[256 * r];
        for (int i = 0; i < 256 * r; i++) {
            divideTable[i] = i / r;
        }

        int inIndex = 0;
        for (int y = 0; y < height; y++) {
            int a = 0;
            int rSum = 0;
            int g = 0;
            int b = 0;
            for (int i = -radius; i <= radius; i++) {
                // Primes the window for pixel 0, with indices clamped to the row so edge pixels
                // repeat; for radius 8 the first pixel counts nine times.
                int aRgb = src[inIndex + clamp(i, 0, widthMinus1)];
                a += aRgb >> 24 & 255;
                rSum += aRgb >> 16 & 255;
                g += aRgb >> 8 & 255;
                b += aRgb & 255;
            }
            // Output for row y, column x lands at x * height + y, the transposed position.
            int outIndex = y;
            for (int x = 0; x < width; x++) {
                dst[outIndex] = divideTable[a] << 24 | divideTable[rSum] << 16 | divideTable[g] << 8 | divideTable[b];

                // Slides the window one step: adds the pixel entering at x + radius + 1 and drops
                // the one leaving at x - radius, both clamped to the row.
                int i1 = x + radius + 1;
                if (i1 > widthMinus1) i1 = widthMinus1;
                int i2 = x - radius;
                if (i2 < 0) i2 = 0;
                int rgb1 = src[inIndex + i1];
                int rgb2 = src[inIndex + i2];

                a += (rgb1 >> 24 & 255) - (rgb2 >> 24 & 255);
                rSum += ((rgb1 & 0xff0000) - (rgb2 & 0xff0000)) >> 16;
                g += ((rgb1 & 0xff00) - (rgb2 & 0xff00)) >> 8;
                b += (rgb1 & 0xff) - (rgb2 & 0xff);
                outIndex += height;
            }
            inIndex += width;
        }
    }

    private static int clamp(int x, int a, int b) {
        return (x < a) ? a : (x > b) ? b : x;
    }

    /**
     * 从文件加载 bitmap
     * */
    public static Bitmap loadBitmap(String filepath) {
        return BitmapFactory.decodeFile(filepath);
    }

    /**
     * 获取图片尺寸
     * */
    public static class Size {
        public Size(int w, int h) {width=w;height=h;}
        public int width;
        public int height;
    }

    public static Size getImageSize(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath,options);
        return new Size(options.outWidth,options.outHeight);
    }

    public static Bitmap decodeResource(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, opt);
    }
}
