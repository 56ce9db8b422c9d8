/*
 * Shares to QQ or Qzone and handles QQ login results. share reads a type from the content's
 * extras, fills that same Bundle with the keys the QQ API expects and hands it to shareToQQ or
 * shareToQzone along with shareListener. Acting as a UiListener itself, onComplete takes an auth
 * JSON and stores the token and open id on qqApi; fetchUserInfo then asks UserInfoClient for the
 * profile and reports it through sendError with code 1. Every outcome goes through Platform's
 * handler-based callbacks.
 */
package share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import qq.QQApi;
import qq.QQError;
import qq.UiListener;
import share.ShareContent.ContentType;
import share.ShareContent.ImageSource;
import userinfo.UserInfoClient;

public class QQPlatform extends Platform implements UiListener {
    private QQApi qqApi;
    /**
     * share compares the value stored under this key with QQ_SHARE or QZONE_SHARE; a missing key
     * reads as 0 and is rejected.
     */
    public static String TYPE_KEY = "type_key";
    public static int QQ_SHARE = 1;
    public static int QZONE_SHARE = 2;
    /**
     * Callbacks for share requests, kept apart from the login callbacks that this class implements
     * directly.
     */
    private  UiListener shareListener = new UiListener() {
        @Override
        public void onError(QQError e) {
            // A QQ share error reaches the caller as onComplete with a ShareResult that carries
            // the error's code, message and detail.
            QQPlatform.this.sendResult(new ShareResult(e.code, e.message, e.detail));
        }

        @Override
        public void onComplete(Object jsonobj) {
            // success is reported through the error callback with code 1
            QQPlatform.this.sendError(1, QQPlatform.this.platformName +"分享成功", null);
        }

        @Override
        public void onCancel() {
            QQPlatform.this.onCancel();
        }
    };

    /**
     * Throws notConfigured when ConfigRegistry has no entry, so qqApi is set in every constructed
     * instance.
     */
    public QQPlatform(Context context, String platform) throws ShareException {
        super(context, platform);
        AppConfig config = ConfigRegistry.getInstance().get(platform);

        if (config == null) {
            throw ShareException.notConfigured(platform);
        } else {
            qqApi = QQApi.create(config.appId, context);
        }
    }

    /**
     * getString throws if a field is missing; the exception is only logged, so userInfo then gets
     * no open id. The token and open id reach qqApi only when all three are non-empty.
     */
    private void handleAuthResult(JSONObject obj, UserInfo userInfo) {
        try {
            String token = obj.getString("access_token");

            String expires = obj.getString("expires_in");

            String openId = obj.getString("openid");

            if ((!TextUtils.isEmpty(token)) && (!TextUtils.isEmpty(expires))
                    && (!TextUtils.isEmpty(openId))) {
                qqApi.setAccessToken(token, expires);

                qqApi.setOpenId(openId);
            }
            userInfo.setOpenId(openId);
        } catch (Exception e) {
            ShareLog.logException(e);
        }
    }

    private void fetchUserInfo(final UserInfo userInfo) {
        // Without an api or a valid session no request is made, and the listener hears nothing
        // about this login.
        if ((qqApi != null) && (qqApi.isSessionValid())) {
            UserInfoClient info = new UserInfoClient(context, qqApi.getToken());

            UiListener listener = new UiListener() {
                @Override
                public void onError(QQError e) {
                    // The login itself succeeded, so a failed profile request is still reported
                    // with code 1, but with no user info.
                    if (userInfo != null)
                        QQPlatform.this.sendError(1, QQPlatform.this.platformName +" 登录成功,获取用户信息失败", null);
                }

                @Override
                public void onComplete(Object obj) {
                    if (userInfo != null) {
                        JSONObject json = (JSONObject) obj;
                        // A missing profile field aborts the remaining reads and is only logged,
                        // so no result is reported for that login.
                        try {
                            String nickname = json.getString("nickname");

                            userInfo.setNickname(nickname);

                            String icon = json.getString("figureurl_qq_2");

                            userInfo.setFigureUrlQq2(icon);
                            icon = json.getString("figureurl_qq_1");
                            userInfo.setFigureUrlQq1(icon);
                            icon = json.getString("city");
                            userInfo.setCity(icon);
                            icon = json.getString("province");
                            userInfo.setProvince(icon);
                            icon = json.getString("gender");
                            userInfo.setGender(icon);
                            QQPlatform.this.sendError(1, QQPlatform.this.platformName + " 登录成功", userInfo);
                        } catch (JSONException e) {
                            ShareLog.logException(e);
                        }
                    }
                }

                @Override
                public void onCancel() {
                    if (userInfo != null)
                        QQPlatform.this.sendError(1, QQPlatform.this.platformName +" 登录成功,获取用户信息失败", null);
                }
            };

            info.requestUserInfo(listener);
        }
    }

    @Override
    public void onError(QQError e) {
        sendResult(new ShareResult(e.code, e.message, e.detail));
    }

    @Override
    public void onComplete(Object jsonobj) {
        // A null response or an empty JSON object is reported as a failed login with code -1, and
        // no user info is fetched.
        if (jsonobj == null) {
            sendError(-1, platformName + " 返回为null，登录失败",null);
            return;
        } else {
            JSONObject obj = (JSONObject) jsonobj;
            if ((obj != null) && (obj.length() == 0)) {
                sendError(-1, platformName + " 返回为空,登录失败", null);
                return;
            } else {
                UserInfo userInfo = new UserInfo();

                handleAuthResult(obj, userInfo);

                fetchUserInfo(userInfo);
            }
        }
    }

    @Override
    public boolean share(Activity activity, ShareContent shareContent)
            throws ShareException {
        Bundle params = shareContent.extras;
        if (params == null) {
            throw ShareException.extraMissing(platformName);
        }
        // The request keys are written into the caller's extras Bundle itself, so they stay on
        // shareContent after this call.
        int shareType = params.getInt(TYPE_KEY);

        ContentType contentType = shareContent.contentType;

        if (QQ_SHARE == shareType) {

            // Text and text-with-image content use req_type 1, images use 5, and any other type
            // falls back to 1.
            if (ContentType.TEXT_AND_IMAGE == contentType
                    || ContentType.TEXT == contentType) {
                params.putInt("req_type", 1);
            } else if (ContentType.IMAGE == contentType) {
                params.putInt("req_type", 5);
            } else {
                params.putInt("req_type", 1);
            }

            ImageSource type = shareContent.imageSource;

            // QQ accepts only local and network URLs; a BITMAP or null source throws before
            // anything is sent.
            if (ImageSource.LOCAL_URL == type) {
                params.putString("imageLocalUrl", shareContent.imageUrl);
            } else if (ImageSource.NET_URL == type) {
                params.putString("imageUrl", shareContent.imageUrl);
            } else {

                throw ShareException.unsupportedImageSource(type);
            }


            params.putString("title", shareContent.title);

            params.putString("summary", shareContent.summary);
            params.putString("targetUrl", shareContent.targetUrl);

            params.putString("appName", shareContent.appName);

            qqApi.shareToQQ(activity, params, shareListener);

        } else if (QZONE_SHARE == shareType) {

        if (ContentType.TEXT_AND_IMAGE == contentType
                || ContentType.TEXT == contentType) {
            params.putInt("req_type", 1);
        } else if (ContentType.IMAGE == contentType) {
            params.putInt("req_type", 5);
        } else {
            params.putInt("req_type", 1);
        }

        params.putString("title", shareContent.title);

        params.putString("summary", shareContent.summary);

        params.putString("targetUrl", shareContent.targetUrl);

        // Qzone takes a list of image URLs; a null or empty imageUrl yields an empty list rather
        // than a null entry.
        ArrayList<String> imageUrls = new ArrayList<>();

        if (!TextUtils.isEmpty(shareContent.imageUrl)) {
            imageUrls.add(shareContent.imageUrl);
        }

        params.putStringArrayList("imageUrl", imageUrls);

        qqApi.shareToQzone(activity, params, shareListener);
    } else {

        // Any other type value, including a missing key, throws before a request is sent.
        throw new ShareException("Share type  is not support.support QQ or QQZONE");
    }

        // true only means the request was handed to qqApi; the outcome arrives later through
        // shareListener.
        return true;
    }

    @Override
    public void onCancel(){
        super.onCancel();
    }
}
