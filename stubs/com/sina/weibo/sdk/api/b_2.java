// Stand-in for the Weibo SDK's multi-object message (obfuscated name b_2 as the app uses it).
// Not the vendor's code.
package com.sina.weibo.sdk.api;

public class b_2 {
    /** Text part, or null. */
    public TextObject a;
    /** Image part, or null. */
    public ImageObject b;

    /**
     * Valid when it holds at least one part and every part it holds is valid.
     */
    public boolean checkArgs() {
        if (a == null && b == null) {
            return false;
        }
        return (a == null || a.checkArgs()) && (b == null || b.checkArgs());
    }
}
