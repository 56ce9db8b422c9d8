// Stand-in for the Weibo SDK's authorisation settings (app key, redirect URL, scope), under the
// renamed package the app uses. Not the vendor's code: only the app key is read, so only it is
// kept.
package weiboauth;

import android.content.Context;

public class AuthConfig {
    private final String appKey;

    public AuthConfig(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
