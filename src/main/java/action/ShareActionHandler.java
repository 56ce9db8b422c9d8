package action;

/**
 * The "action_share" action: posts its task to the watching screens.
 */
public class ShareActionHandler extends LocalActionHandler {

    public ShareActionHandler() {
        super("action_share");
    }
}
