/*
 * Loads the image_editor_core native library when the class is first initialized. It declares
 * static native methods taking image paths, bitmaps or path arrays, whose bodies live in that
 * library.
 */
package com.melsabex.kit.imageeditor;

import android.graphics.Bitmap;

class ImageEditorNative {
    static {
        System.loadLibrary("image_editor_core");
    }

    static public native void printOpencvVersion();
    static public native String getOpencvVersion();

    static public native int test(String[] args,String longImagePath);
    static public native int[] find2ImageBestMatchPositionY(String image_path_1, String image_path_2);
    static public native int[] find2BitmapVerticalBestMatchPosition(Bitmap bitmap1, Bitmap bitmap2);

    static public native int stitch(String[] imageUris,String longImagePath);
}
