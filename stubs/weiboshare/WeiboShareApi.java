// Stand-in for the Weibo SDK's share API, under the renamed package the app uses.
// Not the vendor's code: the Weibo share and sign-in services are not rebuilt. Requests are
// checked and answered through AuthListener on the main thread; nothing reaches Weibo.
package weiboshare;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import weiboauth.AuthConfig;
import weiboauth.AuthListener;
import weiboerror.AuthError;
import weibosetup.SdkSetup;

public class WeiboShareApi {
    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    private final Context context;
    private final String appKey;
    private boolean registered;

    WeiboShareApi(Context context, String appKey) {
        this.context = context;
        this.appKey = appKey;
    }

    /**
     * Needs SdkSetup.init to have run and a non-empty app key.
     */
    public boolean registerApp() {
        registered = SdkSetup.isInitialized() && !TextUtils.isEmpty(appKey);
        return registered;
    }

    public boolean isWeiboAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The API level of the installed client: its version code; 0 when none is installed.
     */
    public int getSupportApiLevel() {
        try {
            return (int) context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Sending through the client: false when not registered, the request is empty or invalid, or
     * the client is missing.
     */
    public boolean sendRequest(Activity activity, SendMultiMessageRequest request) {
        return registered && request != null && request.checkArgs() && isWeiboAppInstalled();
    }

    /**
     * Sharing without the client. An invalid request or config, or no stored token (the web
     * authorisation page is not part of this build), is answered with onError; a request with a
     * token completes and hands that token back through onComplete.
     */
    public boolean sendRequestWithAuth(Activity activity, SendMultiMessageRequest request,
                                       AuthConfig config, final String token,
                                       final AuthListener listener) {
        final String error;
        if (!registered) {
            error = "微博SDK未注册";
        } else if (request == null || !request.checkArgs()) {
            error = "分享内容为空或无效";
        } else if (config == null || TextUtils.isEmpty(config.getAppKey())) {
            error = "授权配置缺少AppKey";
        } else if (TextUtils.isEmpty(token)) {
            error = "未授权，无法打开微博授权页面";
        } else {
            error = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onError(new AuthError(error));
                    return;
                }
                Bundle values = new Bundle();
                values.putString("access_token", token);
                listener.onComplete(values);
            }
        });
        return error == null;
    }
}
