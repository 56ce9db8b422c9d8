package flow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * A short chain of steps. Each step runs on the scheduler chosen last before it was added
 * ({@link #observeOn} and {@link #subscribeOn} both choose it). The subscriber gets the last value,
 * or the first error a step throws, on the scheduler chosen last of all. A step may hold the chain
 * until an answer comes, see {@link FlowEmitter}.
 */
public class Flow {

    private final Object value;
    private final List<FlowStep> steps = new ArrayList<>();
    private final List<Executor> schedulers = new ArrayList<>();
    /**
     * Scheduler of the steps added next; null runs them on the thread that hands the value over.
     */
    private Executor scheduler;

    private Flow(Object value) {
        this.value = value;
    }

    public static Flow just(Object value) {
        return new Flow(value);
    }

    public Flow observeOn(Executor scheduler) {
        this.scheduler = scheduler;
        return this;
    }

    public Flow subscribeOn(Executor scheduler) {
        return observeOn(scheduler);
    }

    public Flow map(FlowStep step) {
        steps.add(step);
        schedulers.add(scheduler);
        return this;
    }

    public void subscribe(FlowConsumer onNext, FlowConsumer onError) {
        new Run(onNext, onError, scheduler).next(0, value);
    }

    private static void runOn(Executor scheduler, Runnable task) {
        if (scheduler == null) {
            task.run();
        } else {
            scheduler.execute(task);
        }
    }

    /**
     * One subscription: hands each value to the next step on that step's scheduler.
     */
    private class Run {
        private final FlowConsumer onNext;
        private final FlowConsumer onError;
        private final Executor endScheduler;

        Run(FlowConsumer onNext, FlowConsumer onError, Executor endScheduler) {
            this.onNext = onNext;
            this.onError = onError;
            this.endScheduler = endScheduler;
        }

        void next(final int index, final Object input) {
            if (index == steps.size()) {
                runOn(endScheduler, () -> onNext.accept(input));
            } else {
                runOn(schedulers.get(index), () -> step(index, input));
            }
        }

        private void step(int index, Object input) {
            StepEmitter emitter = new StepEmitter(this, index);
            Object output;
            try {
                output = steps.get(index).apply(input, emitter);
            } catch (Throwable t) {
                runOn(endScheduler, () -> onError.accept(t));
                return;
            }
            emitter.returned(output);
        }
    }

    private static class StepEmitter implements FlowEmitter {
        private final Run run;
        private final int index;
        private boolean waiting;
        private boolean passed;

        StepEmitter(Run run, int index) {
            this.run = run;
            this.index = index;
        }

        @Override
        public synchronized void setWaiting(boolean waiting) {
            this.waiting = waiting;
        }

        @Override
        public void emit(Object value) {
            if (pass(true)) {
                run.next(index + 1, value);
            }
        }

        /**
         * The value the step returned goes on unless the step is waiting or has emitted already.
         */
        void returned(Object value) {
            if (pass(false)) {
                run.next(index + 1, value);
            }
        }

        private synchronized boolean pass(boolean emitted) {
            if (passed || (!emitted && waiting)) {
                return false;
            }
            passed = true;
            return true;
        }
    }
}
