package androidx.fragment.app;

/**
 * Stands in for androidx.fragment.app.FragmentTransaction, on top of the framework
 * android.app.FragmentTransaction.
 */
public class FragmentTransaction {
    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /**
     * Adds a fragment without a view (no container) under the given tag.
     */
    public FragmentTransaction add(Fragment fragment, String tag) {
        transaction.add(fragment, tag);
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        transaction.remove(fragment);
        return this;
    }

    /**
     * attach: re-attaches a detached fragment.
     */
    public FragmentTransaction attach(Fragment fragment) {
        transaction.attach(fragment);
        return this;
    }

    /**
     * show: shows a hidden fragment.
     */
    public FragmentTransaction show(Fragment fragment) {
        transaction.show(fragment);
        return this;
    }

    /**
     * commit: schedules the transaction on the main thread.
     */
    public int commit() {
        return transaction.commit();
    }

    /**
     * Runs the transaction at once.
     */
    public void commitNow() {
        transaction.commitNow();
    }
}
