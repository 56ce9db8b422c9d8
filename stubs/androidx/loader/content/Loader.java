package androidx.loader.content;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

/**
 * Stands in for androidx.loader.content.Loader: loads data while started and hands each result
 * to its registered listener. A change of the watched content reloads a started loader.
 */
public class Loader<D> {

    /**
     * Receives the loader's results.
     */
    public interface OnLoadCompleteListener<D> {
        void onLoadComplete(Loader<D> loader, D data);
    }

    /**
     * Reloads the loader when the observed content changes.
     */
    public final class ForceLoadContentObserver extends ContentObserver {
        public ForceLoadContentObserver() {
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            onContentChanged();
        }
    }

    private final Context context;
    private OnLoadCompleteListener<D> listener;
    private boolean started;
    private boolean reset = true;
    private boolean contentChanged;

    public Loader(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public void registerListener(OnLoadCompleteListener<D> listener) {
        if (this.listener != null) {
            throw new IllegalStateException("There is already a listener registered");
        }
        this.listener = listener;
    }

    public void unregisterListener(OnLoadCompleteListener<D> listener) {
        if (this.listener != listener) {
            throw new IllegalArgumentException("Attempting to unregister the wrong listener");
        }
        this.listener = null;
    }

    /**
     * Sends a result to the listener; called on the main thread.
     */
    public void deliverResult(D data) {
        if (listener != null) {
            listener.onLoadComplete(this, data);
        }
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isReset() {
        return reset;
    }

    public final void startLoading() {
        started = true;
        reset = false;
        onStartLoading();
    }

    protected void onStartLoading() {
    }

    /**
     * Loads again, ignoring any result already held.
     */
    public void forceLoad() {
        onForceLoad();
    }

    protected void onForceLoad() {
    }

    public void stopLoading() {
        started = false;
        onStopLoading();
    }

    protected void onStopLoading() {
    }

    /**
     * Drops the loader's data; it can be started again afterwards.
     */
    public void reset() {
        onReset();
        reset = true;
        started = false;
        contentChanged = false;
    }

    protected void onReset() {
    }

    /**
     * Whether the content changed while the loader was stopped; clears the mark.
     */
    public boolean takeContentChanged() {
        boolean changed = contentChanged;
        contentChanged = false;
        return changed;
    }

    public void onContentChanged() {
        if (started) {
            forceLoad();
        } else {
            contentChanged = true;
        }
    }
}
