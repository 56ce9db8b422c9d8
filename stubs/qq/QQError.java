// Stand-in for the QQ open SDK's error value (UiError), under the renamed package the app uses.
// Not the vendor's code.
package qq;

/**
 * Error handed to UiListener.onError.
 */
public class QQError {
    public int code;
    public String message;
    public String detail;

    public QQError(int code, String message, String detail) {
        this.code = code;
        this.message = message;
        this.detail = detail;
    }
}
