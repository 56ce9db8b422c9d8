package androidx.activity.result;

/**
 * Stands in for androidx.activity.result.ActivityResultCallback: receives the parsed result of a
 * launch.
 */
public interface ActivityResultCallback<O> {

    void onActivityResult(O result);
}
