/*
 * Shares text, bitmaps or both to Weibo. The constructor runs SdkSetup.init, then creates and
 * registers the share API for the configured app id. share assembles a multi-message and sends it
 * directly when the Weibo app is installed with a high enough API level; otherwise it sends with
 * authorization, passing a token read from SharedPreferences and saving the token returned on
 * success. readAuthToken and saveAuthToken share the same preferences file and keys.
 */
package share;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;

import share.ShareContent.ContentType;
import share.ShareContent.ImageSource;
import weiboauth.AccessToken;
import weiboauth.AuthConfig;
import weiboauth.AuthListener;
import weiboerror.AuthError;
import weibosetup.SdkSetup;
import weiboshare.SendMultiMessageRequest;
import weiboshare.WeiboShareApi;
import weiboshare.WeiboShareApiFactory;

public class WeiboPlatform extends Platform {
	private WeiboShareApi weiboApi;
	
	public WeiboPlatform(Context context, String platform) throws ShareException {
		super(context, platform);
		
		AppConfig config = ConfigRegistry.getInstance().get(platform);

        if (config == null) {
            throw ShareException.notConfigured(platform);
        } else {
        	SdkSetup.init();
			weiboApi = WeiboShareApiFactory.create(context, config.appId);
			weiboApi.registerApp();
        }
	}

	@Override
	public boolean share(Activity activity, ShareContent shareContent)
			throws ShareException {
		com.sina.weibo.sdk.api.WeiboMultiMessage weiboMessage = new com.sina.weibo.sdk.api.WeiboMultiMessage();

		
		ContentType contentType = shareContent.contentType;
        // Text uses summary, not title, as the posted text.
        if(ContentType.TEXT == contentType){
        	 TextObject textObject = new TextObject();
             textObject.text = shareContent.summary;
             weiboMessage.textObject = textObject;
        } else if(ContentType.IMAGE == contentType){
        	 ImageSource type = shareContent.imageSource;
        	 // Pure image shares accept only BITMAP sources; TEXT_AND_IMAGE takes
        	 // shareContent.bitmap without checking imageSource.
        	 if(ImageSource.BITMAP == type){
        		 ImageObject imageObject = new ImageObject();
                 imageObject.setImageObject(shareContent.bitmap);
                 weiboMessage.imageObject = imageObject;
        	 } else {
        		 throw ShareException.unsupportedImageSource(type);
        	 }
        } else if(ContentType.TEXT_AND_IMAGE == contentType){
        	 TextObject textObject = new TextObject();
             textObject.text = shareContent.summary;
             weiboMessage.textObject = textObject;
             
        	 ImageObject imageObject = new ImageObject();
             imageObject.setImageObject(shareContent.bitmap);
             weiboMessage.imageObject = imageObject;
        } else {
        	throw ShareException.unsupportedContentType(contentType);
        }
		
		SendMultiMessageRequest request = new SendMultiMessageRequest();
		// The transaction id is the bare millisecond time, with no type prefix.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// Direct sending needs both the installed app and a supported API level of at least 10351;
		// failing either check falls back to the authorized path.
		if (weiboApi.isWeiboAppInstalled() && weiboApi.getSupportApiLevel() >= 10351) { // show with weibo's client
			return weiboApi.sendRequest(activity, request);
		} else { // otherwise share with authorization
			// This path reads appSecret and redirectUrl, which stay null when the config was made
			// with the two-argument constructor.
			AppConfig config = ConfigRegistry.getInstance().get(platformName);
			AuthConfig authConfig = new AuthConfig(context, config.appId, config.appSecret, config.redirectUrl);

			AccessToken accessToken = readAuthToken(context);

			// readAuthToken returns null only for a null context; otherwise missing preferences
			// yield empty strings and an expiry of 0.
			String token = accessToken != null ? accessToken.getToken() : "";

			return weiboApi.sendRequestWithAuth(activity, request, authConfig, token, new AuthListener() {
				@Override
				public void onError(AuthError e) {
					// Authorization results are only logged or saved; none of them reach the
					// Platform listener.
					ShareLog.logException(e);
				}

				@Override
				public void onComplete(Bundle values) {
					AccessToken token = AccessToken.fromBundle(values);

					saveAuthToken(context, token);

					ShareLog.info("onAuthorizeComplete");
				}

				@Override
				public void onCancel() {
					ShareLog.info("onAuthorize Cancel");
				}


			});
		}
	}
	
	/**
	 * Rebuilds the token from the keys that saveAuthToken writes, using empty strings and 0 as
	 * defaults.
	 */
	private static AccessToken readAuthToken(Context context) {
		if (context == null) {
			return null;
		}
		AccessToken accessToken = new AccessToken();
		SharedPreferences pref = context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_APPEND);
		accessToken.setUid(pref.getString("uid", ""));
		accessToken.setToken(pref.getString("access_token", ""));
		accessToken.setRefreshToken(pref.getString("refresh_token", ""));
		accessToken.setExpiresTime(pref.getLong("expires_in", 0));
		return accessToken;
	}
	
	public static void saveAuthToken(Context context, AccessToken accessToken) {
		if (context == null || accessToken == null) {
			return;
		}
		SharedPreferences pref = context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("uid", accessToken.getUid());
		editor.putString("access_token", accessToken.getToken());
		editor.putString("refresh_token", accessToken.getRefreshToken());
		editor.putLong("expires_in", accessToken.getExpiresTime());
		// commit writes synchronously on the calling thread.
		editor.commit();
	}
}
