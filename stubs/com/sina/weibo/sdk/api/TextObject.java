// Stand-in for the Weibo SDK's text object (com.sina.weibo.sdk.api.TextObject).
// Not the vendor's code.
package com.sina.weibo.sdk.api;

import android.text.TextUtils;

public class TextObject {
    /** The text to share. */
    public String text;

    public boolean checkArgs() {
        return !TextUtils.isEmpty(text);
    }
}
