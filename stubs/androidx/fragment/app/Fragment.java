package androidx.fragment.app;

import android.content.Intent;
import android.util.SparseArray;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Stands in for androidx.fragment.app.Fragment: a framework android.app.Fragment with the
 * androidx members the code calls. Activity results come back through the framework
 * onActivityResult / onRequestPermissionsResult of this fragment.
 */
public class Fragment extends android.app.Fragment {
    /**
     * Request codes of the launchers start here, above the codes the app uses itself.
     */
    private static final int FIRST_REQUEST_CODE = 0xA000;

    private final SparseArray<Registration<?, ?>> registrations = new SparseArray<>();
    private int nextRequestCode = FIRST_REQUEST_CODE;

    public Fragment() {
    }

    /**
     * The manager this fragment is added to.
     */
    public final FragmentManager getParentFragmentManager() {
        android.app.FragmentManager manager = getFragmentManager();
        if (manager == null) {
            throw new IllegalStateException("Fragment " + this + " not associated with a fragment manager.");
        }
        return new FragmentManager(manager);
    }

    /**
     * Registers a contract; each launch starts it from this fragment and its result goes to the
     * callback on the main thread.
     */
    public final <I, O> ActivityResultLauncher<I> registerForActivityResult(
            ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
        // This stub registers at any time, unlike androidx Fragment, which throws
        // IllegalStateException when registerForActivityResult is called after the fragment has
        // been created.
        final int requestCode = nextRequestCode++;
        final Registration<I, O> registration = new Registration<>(contract, callback);
        registrations.put(requestCode, registration);
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input) {
                Intent intent = registration.contract.createIntent(getActivity(), input);
                if (ActivityResultContracts.RequestPermission.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                    requestPermissions(intent.getStringArrayExtra(
                            ActivityResultContracts.RequestPermission.EXTRA_PERMISSIONS), requestCode);
                } else {
                    startActivityForResult(intent, requestCode);
                }
            }

            @Override
            public void unregister() {
                registrations.remove(requestCode);
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Registration<?, ?> registration = registrations.get(requestCode);
        if (registration != null) {
            // The callback runs as soon as the result arrives here, even while the fragment is
            // stopped, unlike androidx, which holds a result until the fragment is started.
            registration.dispatch(resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Registration<?, ?> registration = registrations.get(requestCode);
        if (registration != null) {
            Intent data = new Intent().putExtra(
                    ActivityResultContracts.RequestPermission.EXTRA_PERMISSION_GRANT_RESULTS, grantResults);
            registration.dispatch(android.app.Activity.RESULT_OK, data);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private static final class Registration<I, O> {
        final ActivityResultContract<I, O> contract;
        final ActivityResultCallback<O> callback;

        Registration(ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
            this.contract = contract;
            this.callback = callback;
        }

        void dispatch(int resultCode, Intent data) {
            callback.onActivityResult(contract.parseResult(resultCode, data));
        }
    }
}
