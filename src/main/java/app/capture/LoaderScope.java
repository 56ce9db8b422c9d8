package app.capture;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

/**
 * A loader manager that lives outside any Activity: loaders run from initLoader until they are
 * destroyed, and deliver their results to the callbacks on the main thread.
 */
public class LoaderScope {

    private final SparseArray<Entry> entries = new SparseArray<>();

    /**
     * The name is ScopeRegistry's key; loaders here keep no database of their own, so useDatabase
     * changes nothing.
     */
    public LoaderScope(String name, boolean useDatabase) {
    }

    /**
     * Creates and starts the loader for id, or returns the one already running.
     */
    public Loader initLoader(int id, Bundle args, LoaderManager.LoaderCallbacks callbacks) {
        Entry entry = entries.get(id);
        if (entry == null) {
            entry = new Entry(callbacks, callbacks.onCreateLoader(id, args));
            entries.put(id, entry);
            entry.loader.registerListener(entry);
            entry.loader.startLoading();
        }
        return entry.loader;
    }

    public void destroyLoader(int id) {
        Entry entry = entries.get(id);
        if (entry != null) {
            entries.remove(id);
            entry.destroy();
        }
    }

    /**
     * Stops every loader; they keep their data but deliver nothing more.
     */
    public void doStop() {
        for (int i = 0; i < entries.size(); i++) {
            entries.valueAt(i).loader.stopLoading();
        }
    }

    public void doDestroy() {
        for (int i = 0; i < entries.size(); i++) {
            entries.valueAt(i).destroy();
        }
        entries.clear();
    }

    private static class Entry implements Loader.OnLoadCompleteListener {
        final LoaderManager.LoaderCallbacks callbacks;
        final Loader loader;

        Entry(LoaderManager.LoaderCallbacks callbacks, Loader loader) {
            this.callbacks = callbacks;
            this.loader = loader;
        }

        @Override
        public void onLoadComplete(Loader loader, Object data) {
            callbacks.onLoadFinished(loader, data);
        }

        void destroy() {
            loader.stopLoading();
            loader.unregisterListener(this);
            callbacks.onLoaderReset(loader);
            loader.reset();
        }
    }
}
