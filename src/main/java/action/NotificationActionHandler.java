package action;

/**
 * The "action_notification" action: posts its task to the watching screens.
 */
public class NotificationActionHandler extends LocalActionHandler {

    public NotificationActionHandler() {
        super("action_notification");
    }
}
