/*
 * Shares text or images to WeChat through IWXAPI. The constructor registers the configured app id
 * and fails if no config exists or the app is not installed. share builds a WXMediaMessage from
 * the content type and image source, attaches a 150x150 PNG thumbnail for images, stamps a
 * transaction id and sends the request with a scene chosen from the SCENE_KEY extra. The boolean
 * returned is the result of sendReq.
 */
package share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import share.ShareContent.ContentType;
import share.ShareContent.ImageSource;

public class WeChatPlatform extends Platform {
    private IWXAPI wxApi;
    /**
     * A missing key reads as false and selects scene 0; true selects scene 1.
     */
    public static String SCENE_KEY = "share_to_friends";

    public WeChatPlatform(Context context, String platform) throws ShareException {
        super(context, platform);
        AppConfig config = ConfigRegistry.getInstance().get(platform);

        if (config == null) {
            throw ShareException.notConfigured(platform);
        } else {
            this.wxApi = WXAPIFactory.createWXAPI(context, config.appId, false);
            // The app is registered before the install check, so a missing app still leaves the id
            // registered on wxApi before the exception.
            this.wxApi.registerApp(config.appId);
            if (!wxApi.isWXAppInstalled()) {
                throw ShareException.notInstalled(platform);
            }
        }
    }

    /**
     * PNG ignores the quality argument. When recycle is true, the bitmap cannot be used
     * afterwards.
     */
    private byte[] toThumbnail(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        if (recycle) {
            bitmap.recycle();
        }

        // toByteArray returns a copy of the buffer, so the result stays valid after close.
        byte[] result = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Appends the current milliseconds to the type: "img" at 12345 ms gives "img12345". Two calls
     * with the same type in the same millisecond produce equal ids.
     */
    private String createTransaction(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    public boolean share(Activity activity, ShareContent shareContent) throws ShareException {
        Bundle params = shareContent.extras;
        if (params == null) {
            throw ShareException.extraMissing(platformName);
        }
        WXMediaMessage msg = new WXMediaMessage();

        SendMessageToWX.Req req = new SendMessageToWX.Req();

        ContentType contentType = shareContent.contentType;
        // Text shares put summary into both the text object and the description, and use title as
        // the message title.
        if (ContentType.TEXT == contentType) {
            WXTextObject textObj = new WXTextObject();
            textObj.text = shareContent.summary;
            msg.mediaObject = textObj;

            msg.title = shareContent.title;

            msg.description = shareContent.summary;

            req.transaction = createTransaction("text");
        } else if (ContentType.IMAGE == contentType) {
            Bitmap bitmap;
            Bitmap thumbnail;
            String path;
            ImageSource type = shareContent.imageSource;
            if (ImageSource.BITMAP == type) {
                bitmap = shareContent.bitmap;

                // A null bitmap fails here, before any WeChat object is built.
                if (bitmap == null) {
                    throw new ShareException(getPlatformName() + " share bitmap is null");
                }

                msg.mediaObject = new WXImageObject(bitmap);

                // Thumbnails are always 150x150, without keeping the aspect ratio. The caller's
                // bitmap stays usable, also when scaling hands it back as the thumbnail.
                thumbnail = Bitmap.createScaledBitmap(bitmap, 150, 150, true);

                msg.thumbData = toThumbnail(thumbnail, thumbnail != bitmap);

                req.transaction = createTransaction("img");

                req.message = msg;
            } else if (ImageSource.LOCAL_URL == type) {
                path = shareContent.imageUrl;

                File file = new File(path);
                if (!file.exists()) {
                    throw new ShareException(platformName + " share image not exists.[path=" + path + "]");
                }

                WXImageObject imgObj = new WXImageObject();
                imgObj.setImagePath(path);

                msg.mediaObject = imgObj;

                bitmap = BitmapFactory.decodeFile(path);

                thumbnail = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                // The decoded bitmap belongs to this method, so it is recycled once a separate
                // thumbnail exists. If scaling returned the same object, toThumbnail recycles it
                // instead.
                if (thumbnail != bitmap) {
                    bitmap.recycle();
                }

                msg.thumbData = toThumbnail(thumbnail, true);

                req.transaction = createTransaction("img");

                req.message = msg;
            } else if (ImageSource.NET_URL == type) {
                try {
                    String imageUrl = shareContent.imageUrl;

                    WXImageObject imgObj = new WXImageObject();
                    imgObj.imageUrl = imageUrl;

                    msg.mediaObject = imgObj;

                    // The download runs synchronously on the calling thread, and
                    // try-with-resources closes the stream even if decoding throws.
                    try (InputStream in = new URL(imageUrl).openStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }

                    thumbnail = Bitmap.createScaledBitmap(bitmap, 150,
                            150, true);
                    if (thumbnail != bitmap) {
                        bitmap.recycle();
                    }

                    msg.thumbData = toThumbnail(thumbnail, true);

                    req.transaction = createTransaction("img");

                    req.message = msg;
                } catch (MalformedURLException e) {
                    throw new ShareException(e.getMessage());
                } catch (IOException e) {
                    throw new ShareException(e.getMessage());
                }
            } else {
                throw ShareException.unsupportedImageSource(type);
            }
        } else {
            // TEXT_AND_IMAGE and null content types are rejected here.
            throw ShareException.unsupportedContentType(contentType);
        }

        // Read after the message is built, so a bad source or content type throws before the
        // extras are consulted.
        boolean shareToFriends = params.getBoolean(SCENE_KEY);

        int scene = shareToFriends ? 1 : 0;

        req.message = msg;
        req.scene = scene;

        // A successful return means the WeChat API accepted the request, not that sharing
        // finished.
        return wxApi.sendReq(req);
    }

    public IWXAPI getApi() {
        return this.wxApi;
    }
}
