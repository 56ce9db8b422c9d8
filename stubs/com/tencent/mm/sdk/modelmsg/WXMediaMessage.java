// Stand-in for the WeChat SDK's media message (com.tencent.mm.sdk.modelmsg.WXMediaMessage).
// Not the vendor's code: only the members the app uses.
package com.tencent.mm.sdk.modelmsg;

/**
 * A message with one media object, a title, a description and a thumbnail.
 */
public class WXMediaMessage {
    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    /**
     * A media object that can tell whether it holds enough to be sent.
     */
    public interface IMediaObject {
        boolean checkArgs();
    }

    public boolean checkArgs() {
        return mediaObject != null && mediaObject.checkArgs();
    }
}
