/*
 * Holds one platform's credentials, stored in ConfigRegistry under platform. The two-argument
 * constructor leaves appSecret and redirectUrl null, and those fields are read only on
 * WeiboPlatform's authorized path.
 */
package share;

public class AppConfig {
    public String appId;
    public String appSecret;
    public String redirectUrl;
    public String platform;

    public AppConfig(String platform, String appId) {
        this.platform = platform;
        this.appId = appId;
    }

    public AppConfig(String platform, String appId, String appSecret,
                      String redirectUrl) {
        this.platform = platform;
        this.appId = appId;
        this.appSecret = appSecret;
        this.redirectUrl = redirectUrl;
    }
}
