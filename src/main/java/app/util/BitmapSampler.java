/*
 * Computes how much to shrink an image: a decode sample size from the source size, target size and
 * scale mode, a float resize factor, and the smallest sample size that keeps a bitmap within the
 * largest GL texture side. The texture limit is read once when the class loads, and
 * calculateInSampleSize raises its result until both sides fit that limit. resolveTargetSize fills
 * a view's unknown dimensions from its container.
 */
package app.util;

import android.opengl.GLES10;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;

import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public abstract class BitmapSampler {
    /**
     * This square bound on the texture side is set once in the static block and read by
     * calculateMaxSampleSize and findSampleSize.
     */
    private static ImageSize maxBitmapSize;

    static {
        int[] maxTextureSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        // The larger of the reported limit and 2048 is kept, so a reading of 0 or any smaller
        // value still gives a 2048 × 2048 bound.
        int maxWidth = Math.max(maxTextureSize[0], 2048);
        maxBitmapSize = new ImageSize(maxWidth, maxWidth);
    }

    public static int calculateInSampleSize(ImageSize srcSize, ImageSize targetSize, ViewScaleType scaleType,
                                            boolean powerOf2Scale) {
        final int width = srcSize.getWidth();
        final int height = srcSize.getHeight();
        final int reqWidth = targetSize.getWidth();
        final int reqHeight = targetSize.getHeight();

        // Calculate inSampleSize according to the scale type
        int inSampleSize = 1;
        switch (scaleType) {
            case FIT_INSIDE:
                if (powerOf2Scale) {
                    final int halfWidth = width / 2;
                    final int halfHeight = height / 2;
                    // The loop doubles while either half side still exceeds the target. For
                    // 4000×3000 into 1000×1000 the halves are 2000 and 1500, so 1 becomes 2; then
                    // 1000 and 750 both fit, and 2 is returned.
                    while ((halfWidth / inSampleSize) > reqWidth || (halfHeight / inSampleSize) > reqHeight) {
                        //need not check overflow
                        inSampleSize *= 2;
                    }
                } else {
                    // This uses integer division; the same example gives max(4, 3) = 4. Target
                    // sides must be nonzero here, or the division throws.
                    inSampleSize = Math.max(width / reqWidth, height / reqHeight); //fit inside requird
                }
                break;
            case CROP:
                if (powerOf2Scale) {
                    final int halfWidth = width / 2;
                    final int halfHeight = height / 2;
                    // The loop doubles only while both halves exceed the target, so the smaller
                    // side still covers it; 4000×3000 into 1000×1000 again gives 2.
                    while ((halfWidth / inSampleSize) > reqWidth && (halfHeight / inSampleSize) > reqHeight) {
                        //need not check overflow
                        inSampleSize *= 2;
                    }
                } else {
                    // Taking the smaller ratio keeps both sides at least as large as the target:
                    // min(4, 3) = 3.
                    inSampleSize = Math.min(width / reqWidth, height / reqHeight); //crop require
                }
                break;
            default:
                //normally not get here
                break;

        }

        // A source smaller than the target divides to 0, so the size is raised to 1, meaning no
        // subsampling.
        if (inSampleSize < 1) {
            inSampleSize = 1;
        }

        inSampleSize = findSampleSize(width, height, inSampleSize, powerOf2Scale);
        return inSampleSize;
    }

    public static float computeResizeScale(ImageSize srcSize, ImageSize targetSize, ViewScaleType scaleType,
                                           boolean powerOf2Scale) {
        final int width = srcSize.getWidth();
        final int height = srcSize.getHeight();
        final int reqWidth = targetSize.getWidth();
        final int reqHeight = targetSize.getHeight();

        int outWidth = reqWidth;
        int outHeight = reqHeight;
        float widthScale = (float) width / reqWidth;
        float heightScale = (float) height / reqHeight;
        if ((scaleType == ViewScaleType.FIT_INSIDE && widthScale >= heightScale) // fit by width
                || (scaleType == ViewScaleType.CROP && widthScale < heightScale)) { //min to output
            // Here the width ratio rules. For 4000×3000 into 1000×1000 with FIT_INSIDE, ratios 4
            // and 3 give 1000×750 and a result of 1000/4000 = 0.25. CROP takes the else branch,
            // giving 1333×1000, about 0.333.
            outHeight = (int) (height / widthScale);
        } else {
            outWidth = (int) (width / heightScale);
        }

        // Without power-of-2 mode, the factor applies only when both sides shrink. With it, the
        // factor applies whenever neither side equals the source, and it can then be above 1.
        // Otherwise 1 means the size is left as it is.
        boolean result = ((!powerOf2Scale && outWidth < width && outHeight < height)
                || (powerOf2Scale && (outWidth != width && outHeight != height)));
        return result ? (float) outWidth / width : 1;
    }


    /**
     * Each side's ratio is rounded up and the larger is kept: 5000×3000 with a 2048 bound gives
     * ceil(2.44) = 3 and ceil(1.46) = 2, so 3.
     */
    public static int calculateMaxSampleSize(ImageSize imageSize) {
        final int width = imageSize.getWidth();
        final int height = imageSize.getHeight();
        final int maxWidth = maxBitmapSize.getWidth();
        final int maxHeight = maxBitmapSize.getHeight();

        // Calculate the smallest sampleSize that fits the image into the max bitmap size
        return Math.max((int) Math.ceil((float)width / (float) maxWidth),
                (int) Math.ceil((float)height / (float) maxHeight));
    }

    private static int findSampleSize(int width, int height, int sampleSize, boolean powerOf2Scale) {
        final int maxWidth = maxBitmapSize.getWidth();
        final int maxHeight = maxBitmapSize.getHeight();

        // The sample rises until the decoded size fits the bound, doubling in power-of-2 mode and
        // adding 1 otherwise; callers pass at least 1, so each step makes progress.
        while ((width / sampleSize) > maxWidth || (height / sampleSize) > maxHeight) {
            if (powerOf2Scale) {
                sampleSize *= 2;
            } else {
                sampleSize++;
            }
        }
        return sampleSize;
    }

    /* resolve real target size from imageTarget and container size */
    public static ImageSize resolveTargetSize(ImageAware imageTarget, ImageSize imageSizeFromContainer) {
        int imageTargetWidth = imageTarget.getWidth();
        // Each side falls back on its own to the container's value when the target reports 0 or
        // less.
        if (imageTargetWidth <= 0) {
            imageTargetWidth = imageSizeFromContainer.getWidth();
        }

        int imageTargetHeight = imageTarget.getHeight();
        if (imageTargetHeight <= 0) {
            imageTargetHeight = imageSizeFromContainer.getHeight();
        }

        return new ImageSize(imageTargetWidth, imageTargetHeight);
    }

}
