package androidx.activity.result.contract;

import android.content.Context;
import android.content.Intent;

/**
 * Stands in for androidx.activity.result.contract.ActivityResultContract: how an input becomes
 * the Intent to start and how the returned code and data become the output.
 */
public abstract class ActivityResultContract<I, O> {

    public abstract Intent createIntent(Context context, I input);

    public abstract O parseResult(int resultCode, Intent intent);
}
