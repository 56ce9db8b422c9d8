/*
 * Value passed to onComplete; QQPlatform fills it from a QQError's code, message and detail.
 */
package share;

/**
 * 分享结果
 */
public class ShareResult {
    public String message;
	public int code;
	public String detail;
	
	public ShareResult(int code, String message, String detail) {
		this.message = message;
		this.code = code;
		this.detail = detail;
	}
}
