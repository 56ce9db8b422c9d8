/*
 * Attaches emoji handling to an EditText. The constructor builds an EnabledHelper, which installs
 * an EmojiTextWatcher and the EmojiEditableFactory on the view, and each public method forwards to
 * that helper. Callers pass their key listener and input connection through wrapKeyListener and
 * onCreateInputConnection so that key and IME events reach the emoji-aware wrappers. setEnabled
 * and isEnabled toggle and read the watcher's flag, which pauses processing without removing the
 * listener.
 */
package emoji.widget;

import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public final class EmojiEditTextHelper {
    private final HelperBase delegate;
    private int maxLength = Integer.MAX_VALUE;
    private int minLength = 0;

    /**
     * Strategy that the public methods delegate to; the constructor always installs EnabledHelper.
     */
    abstract static class HelperBase {
        abstract KeyListener wrapKeyListener(KeyListener keyListener);

        abstract boolean isEnabled();

        abstract InputConnection onCreateInputConnection(InputConnection inputConnection, EditorInfo editorInfo);

        abstract void setEnabled(boolean enabled);

        HelperBase() {
        }
    }

    private static class EnabledHelper extends HelperBase {
        private final EditText editText;
        private final EmojiTextWatcher watcher;

        /**
         * The watcher and editable factory are registered at construction, so the view is wired
         * before any text is typed; deferIfNotLoaded only reaches the watcher.
         */
        EnabledHelper(EditText editText, boolean deferIfNotLoaded) {
            this.editText = editText;
            this.watcher = new EmojiTextWatcher(editText, deferIfNotLoaded);
            editText.addTextChangedListener(this.watcher);
            editText.setEditableFactory(EmojiEditableFactory.getInstance());
        }

        @Override
        KeyListener wrapKeyListener(KeyListener keyListener) {
            // An already wrapped listener is returned as is, so repeated calls never nest
            // wrappers; null stays null and NumberKeyListener instances are left unwrapped.
            if (keyListener instanceof EmojiKeyListener) {
                return keyListener;
            }
            if (keyListener == null) {
                return null;
            }
            if (keyListener instanceof NumberKeyListener) {
                return keyListener;
            }
            return new EmojiKeyListener(keyListener);
        }

        @Override
        boolean isEnabled() {
            return this.watcher.isEnabled();
        }

        @Override
        InputConnection onCreateInputConnection(InputConnection inputConnection, EditorInfo outAttrs) {
            // Returning an existing EmojiInputConnection unchanged keeps a connection from being
            // wrapped twice when it is passed in again.
            if (inputConnection instanceof EmojiInputConnection) {
                return inputConnection;
            }
            return new EmojiInputConnection(this.editText, inputConnection, outAttrs);
        }

        @Override
        void setEnabled(boolean enabled) {
            this.watcher.setEnabled(enabled);
        }
    }

    public EmojiEditTextHelper(EditText editText, boolean deferIfNotLoaded) {
        // A null view is rejected before any helper is built, so delegate is never null in a
        // constructed instance.
        if (editText != null) {
            this.delegate = new EnabledHelper(editText, deferIfNotLoaded);
            return;
        }
        throw new NullPointerException("editText cannot be null");
    }

    public KeyListener wrapKeyListener(KeyListener keyListener) {
        return this.delegate.wrapKeyListener(keyListener);
    }

    public boolean isEnabled() {
        return this.delegate.isEnabled();
    }

    public InputConnection onCreateInputConnection(InputConnection inputConnection, EditorInfo outAttrs) {
        // A null connection returns here, so the helper is never asked to wrap null.
        if (inputConnection == null) {
            return null;
        }
        return this.delegate.onCreateInputConnection(inputConnection, outAttrs);
    }

    public void setEnabled(boolean enabled) {
        this.delegate.setEnabled(enabled);
    }
}
