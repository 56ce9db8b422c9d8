// Stand-in for the Weibo SDK's image object (com.sina.weibo.sdk.api.ImageObject).
// Not the vendor's code.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageObject {
    private byte[] imageData;

    /**
     * Sets the image; the bitmap is compressed at once. A null bitmap leaves no image.
     */
    public void setImageObject(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            imageData = null;
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        imageData = out.toByteArray();
    }

    public boolean checkArgs() {
        return imageData != null && imageData.length > 0;
    }
}
