package androidx.loader.app;

import android.os.Bundle;

import androidx.loader.content.Loader;

/**
 * Stands in for androidx.loader.app.LoaderManager; the code uses its callback interface.
 */
public abstract class LoaderManager {

    /**
     * Creates a manager's loader and receives its results on the main thread.
     */
    public interface LoaderCallbacks<D> {
        Loader<D> onCreateLoader(int id, Bundle args);

        void onLoadFinished(Loader<D> loader, D data);

        void onLoaderReset(Loader<D> loader);
    }
}
