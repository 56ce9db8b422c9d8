package flow;

/**
 * One step of a {@link Flow}: turns the value of the step before into the value for the next one.
 */
public interface FlowStep {

    /**
     * Returns the value for the next step. A step that calls {@code chain.setWaiting(true)} holds
     * the flow instead, until {@code chain.emit} hands the next value over.
     */
    Object apply(Object input, FlowEmitter chain);
}
