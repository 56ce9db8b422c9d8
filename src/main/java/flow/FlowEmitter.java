package flow;

/**
 * Given to each step of a {@link Flow}, so the step can hold the flow until an answer comes, for
 * example from a dialog, and then go on.
 */
public interface FlowEmitter {

    /**
     * While waiting, the value the step returns is dropped and the flow waits for {@link #emit}.
     */
    void setWaiting(boolean waiting);

    /**
     * Hands a value to the next step. Only the first value a step passes on goes further.
     */
    void emit(Object value);
}
