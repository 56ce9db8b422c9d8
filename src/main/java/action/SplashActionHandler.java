package action;

/**
 * The "action_splash" action: posts its task to the watching screens.
 */
public class SplashActionHandler extends LocalActionHandler {

    public SplashActionHandler() {
        super("action_splash");
    }
}
