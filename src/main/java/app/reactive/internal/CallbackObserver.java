/*
 * Routes each Observer signal to a user callback and holds the upstream Disposable in its own
 * atomic reference, where the DISPOSED marker ends delivery. onSubscribe stores the upstream once
 * and hands this observer to the subscribe callback. onNext forwards values while not disposed,
 * and the first terminal signal marks the observer disposed before running its callback, so later
 * signals are dropped. Callback failures go to RxJavaPlugins or are turned into onError.
 */
package app.reactive.internal;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.CompositeException;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

public final class CallbackObserver extends AtomicReference
        implements Observer, Disposable {

    private static final long serialVersionUID = -7251123623727029452L;
    final Consumer onNextCallback;
    final Consumer onErrorCallback;
    final Action onCompleteCallback;
    final Consumer onSubscribeCallback;

    public CallbackObserver(Consumer onNext,
                            Consumer onError,
                            Action onComplete,
                            Consumer onSubscribe) {
        this.onNextCallback = onNext;
        this.onErrorCallback = onError;
        this.onCompleteCallback = onComplete;
        this.onSubscribeCallback = onSubscribe;
    }

    @Override
    public void dispose() {
        DisposableHelper.dispose(this);
    }

    @Override
    public void onError(Throwable e) {
        if (!isDisposed()) {
            // Set before the callback so any signal arriving from inside it is ignored; the
            // upstream has already terminated, so it is replaced rather than disposed.
            lazySet(DisposableHelper.DISPOSED);
            try {
                onErrorCallback.accept(e);
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                // Wrapping both in a CompositeException keeps the original error as well as the
                // callback's own failure.
                RxJavaPlugins.onError(new CompositeException(e, ex));
            }
        }
    }

    @Override
    public void onNext(Object value) {
        if (!isDisposed()) {
            try {
                onNextCallback.accept(value);
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                ((Disposable) get()).dispose();
                onError(e);
            }
        }
    }

    public boolean isDisposed() {
        return get() == DisposableHelper.DISPOSED;
    }

    @Override
    public void onSubscribe(Disposable upstream) {
        // setOnce stores only the first upstream; when it refuses a second one, the callback is
        // not run. The callback receives this observer so it can dispose early.
        if (DisposableHelper.setOnce(this, upstream)) {
            try {
                onSubscribeCallback.accept(this);
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                upstream.dispose();
                onError(e);
            }
        }
    }

    @Override
    public void onComplete() {
        if (!isDisposed()) {
            // Marked disposed first, so a later dispose or onError has no effect; a failing
            // completion callback can only be reported to RxJavaPlugins.
            lazySet(DisposableHelper.DISPOSED);
            try {
                onCompleteCallback.run();
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                RxJavaPlugins.onError(e);
            }
        }
    }
}
