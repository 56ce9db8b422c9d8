/*
 * Data that each Platform reads in share. Which fields matter depends on contentType and
 * imageSource. extras starts as an empty Bundle, and platforms also write their request keys into
 * it.
 */
package share;

import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * 分享的内容信息数据
 */
public class ShareContent {
    public enum ImageSource{
        LOCAL_URL, NET_URL, BITMAP
    }
    public enum ContentType{
        TEXT, IMAGE, TEXT_AND_IMAGE
    }
    public ContentType contentType;
    public String title;
    public String imageUrl;
    public ImageSource imageSource;
    public String summary;
    public String targetUrl;
    public Bitmap bitmap;
    //for qq share
    public String appName;
    Bundle extras = new Bundle();

    public void putExtraInt(String key, int value) {
        extras.putInt(key, value);
    }
}
