package action;

/**
 * The "action_ads" action: posts its task to the watching screens.
 */
public class AdsActionHandler extends LocalActionHandler {

    public AdsActionHandler() {
        super("action_ads");
    }
}
