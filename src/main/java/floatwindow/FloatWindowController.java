/*
 * Holds a floating window's settings and listener; the views shown only call getListener to report
 * actions.
 */
package floatwindow;

public interface FloatWindowController {
    void setFloatingEnabled(boolean enabled);
    boolean isFloatingEnabled();
    int getState();
    void setListener(FloatActionListener listener);
    FloatActionListener getListener();

    void setData(Object obj);

    void setMainPortionVisibility(int visibility);
}
