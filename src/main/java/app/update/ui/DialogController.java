/*
 * Operations every update dialog exposes, whatever it shows.
 */
package app.update.ui;

public interface DialogController {
    void setCancelable(boolean flag);

    void setCallback(ResultCallback callback);

    void setListener(DismissListener listener);

    boolean isShowing();

    void dismiss();
}
