/*
 * Applies optional global hooks when RxJava Schedulers are created or wrapped. With no hook,
 * createScheduler calls the Callable itself. Otherwise it passes the Callable to
 * callableSchedulerHook and casts the result. wrapScheduler runs the scheduler through
 * schedulerHook if one is set. Exceptions.propagate rethrows unchecked throwables as they are and
 * wraps checked ones in a RuntimeException.
 */
package app.scheduler;

import java.util.concurrent.Callable;

import io.reactivex.rxjava3.core.Scheduler;

import io.reactivex.rxjava3.exceptions.Exceptions;

import io.reactivex.rxjava3.functions.Function;

public abstract class SchedulerPlugins {

    private static volatile Function callableSchedulerHook;
    private static volatile Function schedulerHook;

    static Object applyHook(final Function hook, Object param) {
        try {
            return hook.apply(param);
        } catch (Throwable e) {
            // Any throwable from the hook is rethrown through Exceptions.propagate.
            throw Exceptions.propagate(e);
        }
    }

    /**
     * The null check sits outside applyHook's try, so this NullPointerException is thrown
     * directly.
     */
    static Scheduler applyCallableHook(final Function hook, final Callable c) {
        Object bound = applyHook(hook, c);
        if (null == bound) {
            throw new NullPointerException("Scheduler Callable returned null");
        }

        return (Scheduler) bound;
    }

    static Scheduler callScheduler(final Callable c) {
        Scheduler bound;

        // The null check sits inside the try, so its NullPointerException also goes through Exceptions.propagate.
        try {
            bound = (Scheduler)c.call();
            if (null == bound) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
        } catch (Throwable ex) {
            throw Exceptions.propagate(ex);
        }

        return bound;
    }

    public static Scheduler createScheduler(final Callable callable) {
        if (null == callable) {
            throw new NullPointerException("scheduler == null");
        }

        // Each hook is read once into a local, so a concurrent change cannot split one call
        // between the null check and the use.
        Function hook = callableSchedulerHook;
        if (null == hook) {
            return callScheduler(callable);
        }
        return applyCallableHook(hook, callable);
    }

    public static Scheduler wrapScheduler(final Scheduler scheduler) {
        if (null == scheduler) {
            throw new NullPointerException("scheduler == null");
        }

        Function hook = schedulerHook;
        if (null == hook) {
            return scheduler;
        }
        return (Scheduler)applyHook(hook, scheduler);
    }
}
