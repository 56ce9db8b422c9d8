// Stand-in for the Weibo SDK's text object (com.sina.weibo.sdk.api.TextObject), with the
// one-letter member name the app uses. Not the vendor's code.
package com.sina.weibo.sdk.api;

import android.text.TextUtils;

public class TextObject {
    /** The text to share. */
    public String g;

    public boolean checkArgs() {
        return !TextUtils.isEmpty(g);
    }
}
