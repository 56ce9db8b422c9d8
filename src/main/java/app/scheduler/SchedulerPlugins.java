package app.scheduler;

import java.util.concurrent.Callable;

import s3.e_2;

import w3.b_2;

import x3.d_2;

/**
 * Optional static hooks that replace or wrap schedulers. The fields are volatile so a hook set on
 * one thread is seen by others.
 */
public abstract class SchedulerPlugins {

    private static volatile d_2 callableSchedulerHook;
    private static volatile d_2 schedulerHook;

    static Object applyHook(final d_2 hook, Object param) {
        try {
            return hook.apply(param);
        } catch (Throwable e) {
            // Any throwable from the hook is rethrown through b_2.a.
            throw b_2.a(e);
        }
    }

    static e_2 applyCallableHook(final d_2 hook, final Callable c) {
        Object bound = applyHook(hook, c);
        // A hook must never return null.
        if (null == bound) {
            throw new NullPointerException("Scheduler Callable returned null");
        }

        return (e_2) bound;
    }

    static e_2 callScheduler(final Callable c) {
        e_2 bound;

        // The null check sits inside the try, so its NullPointerException also goes through b_2.a.
        try {
            bound = (e_2)c.call();
            if (null == bound) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
        } catch (Throwable ex) {
            throw b_2.a(ex);
        }

        return bound;
    }

    public static e_2 createScheduler(final Callable callable) {
        if (null == callable) {
            throw new NullPointerException("scheduler == null");
        }

        // The hook is read once into a local, so a concurrent change cannot swap hooks between the
        // check and the use.
        d_2 hook = callableSchedulerHook;
        if (null == hook) {
            return callScheduler(callable);
        }
        return applyCallableHook(hook, callable);
    }

    public static e_2 wrapScheduler(final e_2 scheduler) {
        if (null == scheduler) {
            throw new NullPointerException("scheduler == null");
        }

        d_2 hook = schedulerHook;
        if (null == hook) {
            // Without a hook the scheduler is returned unchanged.
            return scheduler;
        }
        return (e_2)applyHook(hook, scheduler);
    }
}
