// Stand-in for the QQ open SDK's result listener (IUiListener), under the renamed package the app
// uses. Not the vendor's code.
package qq;

public interface UiListener {
    void onComplete(Object response);

    void onError(QQError error);

    void onCancel();
}
