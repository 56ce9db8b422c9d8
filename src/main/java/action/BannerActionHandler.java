package action;

/**
 * The "action_message" action that drives the banner: MyBaseActivity sends it with index 5 and
 * its class name as first arg, and the message reaches that screen after the given delay.
 */
public class BannerActionHandler extends LocalActionHandler {

    public BannerActionHandler() {
        super("action_message");
    }
}
