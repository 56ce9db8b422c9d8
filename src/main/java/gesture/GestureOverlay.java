package gesture;

/**
 * Step taken before an accessibility swipe is dispatched.
 */
public abstract class GestureOverlay {

    /**
     * Nothing is to be set up: the progress overlay is not touch-modal and sits at the top of the
     * screen, above the swipe path, so the swipe reaches the app beneath it.
     */
    public static void prepare() {
    }
}
