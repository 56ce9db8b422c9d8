package startup;

/**
 * Receives the steps of the application start from {@link StartupManager}.
 */
public interface StartupCallback {

    void onEvent(String text);

    /**
     * Initialises the application; called once, in the main process.
     */
    void onInitialize();

    String getTitle();

    void onComplete(boolean completed);

    boolean isEnabled();

    String getContent();
}
