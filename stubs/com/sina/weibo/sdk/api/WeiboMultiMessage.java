// Stand-in for the Weibo SDK's multi-object message (com.sina.weibo.sdk.api.WeiboMultiMessage).
// Not the vendor's code.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    /** Text part, or null. */
    public TextObject textObject;
    /** Image part, or null. */
    public ImageObject imageObject;

    /**
     * Valid when it holds at least one part and every part it holds is valid.
     */
    public boolean checkArgs() {
        if (textObject == null && imageObject == null) {
            return false;
        }
        return (textObject == null || textObject.checkArgs()) && (imageObject == null || imageObject.checkArgs());
    }
}
