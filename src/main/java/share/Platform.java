/*
 * Base for the share targets. create maps "qq", "wechat" and "sina" to their subclasses and
 * returns null for any other name. Subclasses report outcomes through onCancel, sendResult and
 * sendError, which pack the listener, the platform and the payload into a Message for
 * ShareHandler, so callbacks run on that handler's thread. A listener and a handler must both be
 * set first, or these events are dropped silently.
 */
package share;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

/**
 * 分享到的平台
 */
public abstract class Platform {
    protected Context context;
    protected String platformName;
    protected  ShareListener listener;
    private ShareHandler handler;

    public Platform(Context context, String platformName) {
        this.context = context;
        this.platformName = platformName;
    }

    public abstract boolean share(Activity activity, ShareContent shareContent) throws ShareException;

    /**
     * Subclass constructors can throw ShareException, for example when no AppConfig is registered
     * for the name.
     */
    public static Platform create(Context context, String platform) throws ShareException {
        Platform created = null;

        if ("qq".equals(platform)) {
            created = new QQPlatform(context, platform);
        } else if ("wechat".equals(platform)) {
            created = new WeChatPlatform(context, platform);
        }
        else if ("sina".equals(platform)) {  
            created = new WeiboPlatform(context, platform);
        }

        return created;
    }

    public String getPlatformName() {
        return platformName;
    }

    /**
     * userInfo may be null; ShareHandler passes null through to the listener.
     */
    public void sendError(int code, String errorMessage, UserInfo userInfo) {
        if ((listener != null) && (handler != null)) {
            Message msg = Message.obtain();

            msg.what = 3;

            // The order matters: ShareHandler reads index 0 as the listener, 1 as the platform,
            // then the code, message and user info.
            msg.obj = new Object[]{listener, this, code, errorMessage, userInfo};
            handler.sendMessage(msg);
        }
    }

    public void sendResult(ShareResult result) {
        if ((listener != null) && (handler != null)) {
            Message msg = Message.obtain();

            // ShareHandler dispatches what 2 to onComplete, 3 to onError and 1 to onCancel.
            msg.what = 2;

            msg.obj = new Object[]{listener, this, result};
            handler.sendMessage(msg);
        }
    }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    public void setHandler(ShareHandler handler) {
        this.handler = handler;
    }

    public void onCancel() {
        if ((listener != null) && (handler != null)) {
            Message msg = Message.obtain();

            msg.what = 1;

            msg.obj = new Object[]{listener, this};
            handler.sendMessage(msg);
        }
    }
}
