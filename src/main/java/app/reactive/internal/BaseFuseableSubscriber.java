package app.reactive.internal;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.operators.QueueDisposable;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

/**
 * Base for an operator sitting between an upstream and a downstream subscriber that can expose the
 * upstream's queue for fusion. clear and isEmpty delegate to that queue, so they need a fuseable
 * upstream.
 */
public abstract class BaseFuseableSubscriber
        implements Observer, QueueDisposable {

    protected final Observer downstream;
    protected Disposable upstream;
    protected QueueDisposable queueSubscription;
    protected int sourceMode;
    protected boolean done;

    public BaseFuseableSubscriber(Observer downstream) {
        this.downstream = downstream;
    }

    @Override
    public void dispose() {
        upstream.dispose();
    }

    @Override
    public void onError(Throwable error) {
        // A second terminal error goes to RxJavaPlugins instead of downstream, so downstream sees at
        // most one terminal signal.
        if (done) {
            RxJavaPlugins.onError(error);
            return;
        }
        done = true;
        downstream.onError(error);
    }

    @Override
    public void clear() {
        queueSubscription.clear();
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
        // validate accepts only the first subscription. upstream is stored before
        // downstream.onSubscribe so downstream can dispose at once.
        if (DisposableHelper.validate(upstream, disposable)) {
            upstream = disposable;
            if (disposable instanceof QueueDisposable) {
                queueSubscription = (QueueDisposable) disposable;
            }

            // When a subclass returns false, downstream is not subscribed and afterSubscribe never
            // runs.
            if (shouldSubscribeDownstream()) {
                downstream.onSubscribe(this);
                afterSubscribe();
            }
        }
    }

    protected void afterSubscribe() {
        // Default: no-op
    }

    protected boolean shouldSubscribeDownstream() {
        return true;
    }

    /**
     * Checks the given Throwable, disposes the upstream
     * and signals the error via {@link #onError(Throwable)}.
     *
     * @param error the Throwable to signal
     */
    protected final void fail(Throwable error) {
        // Fatal errors are rethrown before the upstream is disposed.
        Exceptions.throwIfFatal(error);
        upstream.dispose();
        onError(error);
    }

    /**
     * Tries to negotiate the requested fusion mode with the upstream queue.
     *
     * @param mode the requested mode
     * @return the mode returned by the upstream queue, or 0 if there is no upstream
     * queue or the BOUNDARY bit is set in {@code mode}
     */
    protected final int transitiveBoundaryFusion(int mode) {
        QueueDisposable qs = queueSubscription;
        // When negotiation returns 0, sourceMode keeps its previous value.
        if (qs != null && (mode & BOUNDARY) == 0) {
            int m = qs.requestFusion(mode);
            if (m != 0) {
                sourceMode = m;
            }
            return m;
        }
        return 0;
    }

    @Override
    public boolean isEmpty() {
        return queueSubscription.isEmpty();
    }

    @Override
    public final boolean offer(Object o) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public void onComplete() {
        // A completion after an earlier terminal signal is dropped silently, unlike a late error.
        if (done) {
            return;
        }
        done = true;
        downstream.onComplete();
    }

}
