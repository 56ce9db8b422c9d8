// Stand-in for the WeChat SDK's image object (com.tencent.mm.sdk.modelmsg.WXImageObject).
// Not the vendor's code: only the members the app uses.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * An image given as bitmap data, a local file path or a URL.
 */
public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imageUrl;
    private byte[] imageData;
    private String imagePath;

    public WXImageObject() {
    }

    /**
     * The bitmap is compressed at once, so the caller may recycle it afterwards.
     */
    public WXImageObject(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        imageData = out.toByteArray();
    }

    public void setImagePath(String path) {
        this.imagePath = path;
    }

    @Override
    public boolean checkArgs() {
        if (imageData != null && imageData.length > 0) {
            return true;
        }
        if (!TextUtils.isEmpty(imagePath)) {
            return new File(imagePath).isFile();
        }
        return !TextUtils.isEmpty(imageUrl);
    }
}
