// Stand-in for the WeChat SDK's text object (com.tencent.mm.sdk.modelmsg.WXTextObject).
// Not the vendor's code.
package com.tencent.mm.sdk.modelmsg;

import android.text.TextUtils;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;

    @Override
    public boolean checkArgs() {
        return !TextUtils.isEmpty(text);
    }
}
