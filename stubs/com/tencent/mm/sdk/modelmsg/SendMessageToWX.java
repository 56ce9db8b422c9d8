// Stand-in for the WeChat SDK's send-message request (com.tencent.mm.sdk.modelmsg.SendMessageToWX).
// Not the vendor's code: only the members the app uses.
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

    private SendMessageToWX() {
    }

    /**
     * Request to send message to a chat (scene 0) or to the timeline (scene 1).
     */
    public static class Req {
        public String transaction;
        public WXMediaMessage message;
        public int scene;

        public boolean checkArgs() {
            return message != null && message.checkArgs();
        }
    }
}
