// Stand-in for the Weibo SDK's authorisation error, under the renamed package the app uses.
// Not the vendor's code.
package weiboerror;

public class AuthError extends Exception {
    public AuthError(String message) {
        super(message);
    }
}
