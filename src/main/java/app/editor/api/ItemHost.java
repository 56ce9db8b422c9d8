/*
 * Surface that items register with, take a context from and ask to redraw.
 */
package app.editor.api;

import android.content.Context;

public interface ItemHost
{
    public void attachItem(TouchItem item);

    public Context getContext();

    public void invalidate();
}
