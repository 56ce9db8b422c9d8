/*
 * Checked exception for share failures. The static factories build the standard messages; for
 * example, extraMissing("qq") gives "qq Extra message is missing".
 */
package share;

public class ShareException extends Exception{

	public ShareException(String message) {
		super(message);
	}

	public static ShareException extraMissing(String platform) {
		return new ShareException(platform + " Extra message is missing");
	}

    /**
     * A null source prints as null in the text, giving "share image type [null] not support".
     */
    public static ShareException unsupportedImageSource(ShareContent.ImageSource imageSource) {
        return new ShareException("share image type [" + imageSource
                + "] not support");
    }

    public static ShareException notConfigured(String platform) {
        return new ShareException(platform
                + " not config share info." + "Please config it by call 'DShareSdk.putShareInfo' method");
    }

    public static ShareException unsupportedContentType(ShareContent.ContentType contentType) {
        return new ShareException("share type [" + contentType
                + "] not support");
    }

    public static ShareException notInstalled(String platformName) {
        return new ShareException(platformName +" not installed" + "Please install Wechat");
    }

}
