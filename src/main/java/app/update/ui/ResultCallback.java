/*
 * Receives a dialog's outcome; the dialogs here pass themselves as related.
 */
package app.update.ui;

public interface ResultCallback {
    void onResult(Object related, int result);
}
