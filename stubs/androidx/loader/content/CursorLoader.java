package androidx.loader.content;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.OperationCanceledException;

/**
 * Stands in for androidx.loader.content.CursorLoader: queries the ContentResolver on a background
 * thread and delivers the cursor on the main thread. The cursor is watched, so a change of its
 * content loads again.
 */
public class CursorLoader extends Loader<Cursor> {
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Uri uri;
    private final String[] projection;
    private final String selection;
    private final String[] selectionArgs;
    private final String sortOrder;

    private Cursor cursor;
    /**
     * The load now running; a load finishing when it is no longer current is dropped.
     */
    private CancellationSignal currentLoad;

    public CursorLoader(Context context, Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        super(context);
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onForceLoad() {
        // In this stub the next query starts at once, so it can overlap a cancelled one that is
        // still running, unlike androidx AsyncTaskLoader, which waits for the cancelled task to
        // finish before starting another.
        cancelLoad();
        final CancellationSignal load = new CancellationSignal();
        currentLoad = load;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Cursor result = loadInBackground(load);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (currentLoad != load) {
                            if (result != null) {
                                result.close();
                            }
                            return;
                        }
                        currentLoad = null;
                        deliverResult(result);
                    }
                });
            }
        });
    }

    private Cursor loadInBackground(CancellationSignal signal) {
        try {
            Cursor result = getContext().getContentResolver().query(uri, projection, selection, selectionArgs,
                    sortOrder, signal);
            if (result != null) {
                // Fills the window here, off the main thread.
                result.getCount();
                result.registerContentObserver(observer);
            }
            return result;
        } catch (OperationCanceledException e) {
            return null;
        }
    }

    private void cancelLoad() {
        if (currentLoad != null) {
            currentLoad.cancel();
            currentLoad = null;
        }
    }

    @Override
    public void deliverResult(Cursor data) {
        if (isReset()) {
            if (data != null) {
                data.close();
            }
            return;
        }
        Cursor old = cursor;
        cursor = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        if (old != null && old != data && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }
}
