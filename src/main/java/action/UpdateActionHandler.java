package action;

/**
 * The "action_update" action: posts its task to the watching screens.
 */
public class UpdateActionHandler extends LocalActionHandler {

    public UpdateActionHandler() {
        super("action_update");
    }
}
