/*
 * Receives platform outcomes on the ShareHandler thread; QQPlatform also sends successful logins
 * through onError with code 1.
 */
package share;

public interface ShareListener {
    void onCancel(Platform platform);
    void onComplete(Platform platform, ShareResult shareResult);
    void onError(Platform platform, int code, String message, UserInfo userInfo);
}
