// Stand-in for the Weibo SDK's authorisation listener, under the renamed package the app uses.
// Not the vendor's code.
package weiboauth;

import android.os.Bundle;

import weiboerror.AuthError;

public interface AuthListener {
    void onError(AuthError e);

    void onComplete(Bundle values);

    void onCancel();
}
