// Stand-in for the QQ open SDK's user info request (connect.UserInfo), under the renamed package
// the app uses. Not the vendor's code: the QQ profile service is not rebuilt, so a request is
// answered with an error on the main thread.
package userinfo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import qq.QQApi;
import qq.QQError;
import qq.UiListener;

public class UserInfoClient {
    private final QQApi.Token token;

    public UserInfoClient(Context context, QQApi.Token token) {
        this.token = token;
    }

    /**
     * Without a valid session the request is refused; with one, the profile service that is not
     * part of this build reports that it cannot be reached.
     */
    public void requestUserInfo(final UiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null || !token.isValid()) {
                    listener.onError(new QQError(-1, "未登录或登录已过期", null));
                } else {
                    listener.onError(new QQError(-2, "无法获取用户信息", "openid=" + token.getOpenId()));
                }
            }
        });
    }
}
