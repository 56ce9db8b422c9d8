package app.device;

/**
 * Process-wide switch telling whether the deferred permission step has already been offered.
 */
public class FeatureSwitch {

    private static final FeatureSwitch instance = new FeatureSwitch();

    private volatile boolean available;

    public static FeatureSwitch getInstance() {
        return instance;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
