// Stand-in for the QQ open SDK's entry point (Tencent), under the renamed package the app uses.
// Not the vendor's code: QQ sign-in and share services are not rebuilt. A share request is checked
// and then answered through the UiListener on the main thread.
package qq;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds the app id and the login session (token, expiry, openid) and takes share requests.
 */
public class QQApi {
    private static final int REQ_TYPE_DEFAULT = 1;
    private static final int REQ_TYPE_IMAGE = 5;
    private static final int ERROR_PARAM = -6;

    private final String appId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String accessToken;
    private long expiresAt;
    private String openId;

    /**
     * Session data handed to UserInfoClient.
     */
    public static class Token {
        private final String accessToken;
        private final String openId;
        private final long expiresAt;

        Token(String accessToken, String openId, long expiresAt) {
            this.accessToken = accessToken;
            this.openId = openId;
            this.expiresAt = expiresAt;
        }

        public String getOpenId() {
            return openId;
        }

        public boolean isValid() {
            return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId)
                    && System.currentTimeMillis() < expiresAt;
        }
    }

    private QQApi(String appId) {
        this.appId = appId;
    }

    public static QQApi create(String appId, Context context) {
        return new QQApi(appId);
    }

    /**
     * expiresIn is the token's lifetime in seconds; a value that is not a number expires it.
     */
    public void setAccessToken(String token, String expiresIn) {
        this.accessToken = token;
        long seconds;
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        this.expiresAt = System.currentTimeMillis() + seconds * 1000L;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public boolean isSessionValid() {
        return getToken().isValid();
    }

    public Token getToken() {
        return new Token(accessToken, openId, expiresAt);
    }

    /**
     * Image shares (req_type 5) need an existing imageLocalUrl; other shares need a title or a
     * summary.
     */
    public void shareToQQ(Activity activity, Bundle params, UiListener listener) {
        int reqType = params.getInt("req_type", REQ_TYPE_DEFAULT);
        String error;
        if (reqType == REQ_TYPE_IMAGE) {
            String path = params.getString("imageLocalUrl");
            error = TextUtils.isEmpty(path) || !new File(path).isFile()
                    ? "分享的本地图片不存在: " + path : null;
        } else if (reqType == REQ_TYPE_DEFAULT) {
            error = hasText(params) ? null : "分享的标题和摘要都为空";
        } else {
            error = "不支持的分享类型: " + reqType;
        }
        answer(listener, reqType, error);
    }

    /**
     * Needs a title, a summary or an image; every local image in the list must exist.
     */
    public void shareToQzone(Activity activity, Bundle params, UiListener listener) {
        int reqType = params.getInt("req_type", REQ_TYPE_DEFAULT);
        ArrayList<String> images = params.getStringArrayList("imageUrl");
        String error = null;
        if (images != null) {
            for (String image : images) {
                if (image.startsWith("/") && !new File(image).isFile()) {
                    error = "分享的本地图片不存在: " + image;
                }
            }
        }
        if (error == null && !hasText(params) && (images == null || images.isEmpty())) {
            error = "分享的内容为空";
        }
        answer(listener, reqType, error);
    }

    private static boolean hasText(Bundle params) {
        return !TextUtils.isEmpty(params.getString("title"))
                || !TextUtils.isEmpty(params.getString("summary"));
    }

    private void answer(final UiListener listener, final int reqType, final String error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onError(new QQError(ERROR_PARAM, error, "appId=" + appId));
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("ret", 0);
                    response.put("req_type", reqType);
                } catch (JSONException ignored) {
                }
                listener.onComplete(response);
            }
        });
    }
}
