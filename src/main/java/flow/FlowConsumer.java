package flow;

/**
 * Receives the last value of a {@link Flow}, or the error that ended it.
 */
public interface FlowConsumer {
    void accept(Object value);
}
