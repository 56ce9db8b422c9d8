// Stand-in for the Weibo SDK's authorisation settings (app key, redirect URL, scope), under the
// renamed package the app uses. Not the vendor's code.
package weiboauth;

import android.content.Context;

public class AuthConfig {
    private final String appKey;
    private final String redirectUrl;
    private final String scope;

    public AuthConfig(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }

    public String getAppKey() {
        return appKey;
    }
}
