package action;

/**
 * The "action_synchronized" action the application sends at start and after the privacy consent;
 * it tells the watching screens.
 */
public class SyncActionHandler extends LocalActionHandler {

    public SyncActionHandler() {
        super("action_synchronized");
    }
}
