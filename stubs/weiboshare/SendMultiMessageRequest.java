// Stand-in for the Weibo SDK's multi-message share request, under the renamed package the app uses.
// Not the vendor's code.
package weiboshare;

import com.sina.weibo.sdk.api.b_2;

public class SendMultiMessageRequest {
    public String transaction;
    public b_2 multiMessage;

    public boolean checkArgs() {
        return multiMessage != null && multiMessage.checkArgs();
    }
}
