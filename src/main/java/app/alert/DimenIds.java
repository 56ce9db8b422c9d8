package app.alert;

/**
 * Text size for dialog buttons, read in pixels by AlertController.
 */
public abstract class DimenIds {
    public static int dimenResId = R.dimen.text_small;
}
