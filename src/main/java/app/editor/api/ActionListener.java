/*
 * Callback that receives an item's action id, optional text and subject.
 */
package app.editor.api;

public interface ActionListener
{
    void onAction(int actionId, String actionData, Object actionSubject);
}
