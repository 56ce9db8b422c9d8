package androidx.activity.result;

/**
 * Stands in for androidx.activity.result.ActivityResultLauncher: starts the registered contract
 * with an input; the result goes to the callback given at registration.
 */
public abstract class ActivityResultLauncher<I> {

    public abstract void launch(I input);

    /**
     * Drops the registration; results that come later are no longer delivered.
     */
    public abstract void unregister();
}
