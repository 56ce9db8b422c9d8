/*
 * Gives access to a floating window's root view and to its main portion's visibility.
 */
package floatwindow;

import android.view.View;

public interface FloatContainer {

    View getContentView();

    void setMainPortionVisibility(int visibility);
}
