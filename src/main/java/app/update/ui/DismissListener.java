package app.update.ui;

/**
 * Told when the user cancels a dialog (back key) instead of pressing one of its buttons.
 */
public interface DismissListener {
    void onDismissed(Object related);
}
