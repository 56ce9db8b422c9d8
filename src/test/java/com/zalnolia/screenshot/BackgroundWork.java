package com.zalnolia.screenshot;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * Waits for the app's background threads in real time while the main looper runs in app time:
 * the clock moves on only while no worker is running, so a slow machine sees the events in the
 * same order as a fast one, and a hung worker still fails the wait after a minute.
 */
public final class BackgroundWork {
    private static final long LIMIT_NANOS = TimeUnit.SECONDS.toNanos(60);

    private BackgroundWork() {
    }

    /** Workers whose thread names start with one of the prefixes. */
    public static Predicate<Thread> named(String... prefixes) {
        return t -> {
            for (String prefix : prefixes) {
                if (t.getName().startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        };
    }

    /**
     * Runs the main looper until done holds, moving its clock on by stepMs at most steps times, and
     * only while no worker runs; gives up after a minute of real time. Returns whether done holds.
     */
    public static boolean await(BooleanSupplier done, int steps, long stepMs, Predicate<Thread> workers) {
        long end = deadline();
        for (int step = 0; !done.getAsBoolean(); ) {
            if (System.nanoTime() > end) {
                return false;
            }
            if (running(workers)) {
                shadowOf(Looper.getMainLooper()).idle();
            } else if (step++ < steps) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            } else {
                return false;
            }
        }
        return true;
    }

    /** When, in System.nanoTime, a wait begun now gives up: a minute of real time on. */
    public static long deadline() {
        return System.nanoTime() + LIMIT_NANOS;
    }

    /** Waits while one of the workers runs, until the deadline; whether all of them have stopped. */
    public static boolean settle(Predicate<Thread> workers, long deadline) {
        while (running(workers)) {
            if (System.nanoTime() > deadline) {
                return false;
            }
        }
        return true;
    }

    /** Gives each worker 10 ms; whether one of them is still running (not waiting or sleeping). */
    public static boolean running(Predicate<Thread> workers) {
        boolean running = false;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (workers.test(t)) {
                try {
                    t.join(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
                running |= t.getState() == Thread.State.RUNNABLE;
            }
        }
        return running;
    }
}
