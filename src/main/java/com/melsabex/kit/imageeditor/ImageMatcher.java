/*
 * Passes two bitmaps to the native vertical matching routine and returns its int array unchanged.
 */
package com.melsabex.kit.imageeditor;

import android.graphics.Bitmap;

abstract public class ImageMatcher {

    static
    public int[] findBestMatchVertical(Bitmap bitmap1, Bitmap bitmap2) {
        return ImageEditorNative.find2BitmapVerticalBestMatchPosition(bitmap1,bitmap2);
    }

}
