package app.editor.api;

import java.util.HashSet;
import java.util.Set;

/**
 * Listeners live in a HashSet, so adding one twice still gives a single callback, and callbacks
 * come in no set order.
 */
abstract class TouchItemBase implements TouchItem
{
    private ItemHost host;
    private final Set listeners;

    protected TouchItemBase(ItemHost host)
    {
        this.host = host;
        this.listeners = new HashSet();
    }

    @Override
    public void setHost(ItemHost host)
    {
        this.host = host;
    }

    public synchronized void addListener(ActionListener listener)
    {
        listeners.add(listener);
    }

    protected ItemHost getHost()
    {
        return host;
    }

    public synchronized void removeListener(ActionListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Callbacks run while this item's lock is held, over a copy of the set, so a listener may add
     * or remove listeners from its callback.
     */
    protected synchronized void notifyListeners(int action, String message, Object data)
    {
        for (Object obj : listeners.toArray())
        {
            ActionListener listener = (ActionListener) obj;
            listener.onAction(action, message, data);
        }
    }
}
