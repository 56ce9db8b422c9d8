/*
 * Base for fused queue disposables that keep an atomic integer as their own state; offer is final
 * and always throws, so subclasses cannot accept items pushed through the queue interface.
 */
package app.reactive.internal;

import io.reactivex.rxjava3.operators.QueueDisposable;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class AtomicQueueBase extends AtomicInteger implements QueueDisposable {

    private static final long serialVersionUID = -1001730202384742097L;

    @Override
    public final boolean offer(@SuppressWarnings("unused") Object value) {
        throw new UnsupportedOperationException("Should not be called");
    }

}
