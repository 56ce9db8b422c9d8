// Stand-in for the Weibo SDK's multi-message share request, under the renamed package the app uses.
// Not the vendor's code.
package weiboshare;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageRequest {
    public String transaction;
    public WeiboMultiMessage multiMessage;

    public boolean checkArgs() {
        return multiMessage != null && multiMessage.checkArgs();
    }
}
