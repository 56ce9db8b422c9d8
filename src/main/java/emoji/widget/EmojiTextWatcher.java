/*
 * Runs EmojiCompat over text as it is typed into an EditText. When emoji data is ready,
 * onTextChanged processes only the inserted range; otherwise it registers a lazily created
 * callback that reprocesses the whole text once loading finishes. The callback holds the view
 * weakly, so a pending registration does not keep the view alive. setEnabled unregisters any
 * created callback and, when processing is turned back on, reprocesses the full text at the
 * current load state.
 */
package emoji.widget;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

final class EmojiTextWatcher implements TextWatcher {
    private final boolean deferIfNotLoaded;
    private final EditText editText;
    private boolean enabled;
    private EmojiCompat.InitCallback initCallback;
    private int maxEmojiCount = Integer.MAX_VALUE;
    private int replaceStrategy = 0;

    /**
     * The weak reference lets the view be collected while EmojiCompat still holds this callback;
     * updateEmojis treats the resulting null as nothing to do.
     */
    private static class EmojiInitCallback extends EmojiCompat.InitCallback {
        private final Reference editTextRef;

        EmojiInitCallback(EditText editText) {
            this.editTextRef = new WeakReference(editText);
        }

        @Override
        public void onInitialized() {
            super.onInitialized();
            EmojiTextWatcher.updateEmojis((EditText) this.editTextRef.get(), 1);
        }
    }

    EmojiTextWatcher(EditText editText, boolean deferIfNotLoaded) {
        this.editText = editText;
        this.deferIfNotLoaded = deferIfNotLoaded;
        this.enabled = true;
    }

    /**
     * Created once and reused, so every registration passes the same object and setEnabled can
     * unregister it.
     */
    private EmojiCompat.InitCallback getInitCallback() {
        if (this.initCallback == null) {
            this.initCallback = new EmojiInitCallback(this.editText);
        }
        return this.initCallback;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int after) {
        // Only edits that don't shrink the text are processed: deleting 3 chars gives before=3 and
        // after=0 and is skipped. Layout-editor previews are skipped too.
        if (!this.editText.isInEditMode() && !shouldSkipProcessing() && before <= after) {
            if (sequence instanceof Spannable) {
                Spannable spannable = (Spannable) sequence;
                int loadState = EmojiCompat.get().getLoadState();
                // Load state 1 processes just [start, start+after), for example typing 2 chars at
                // 5 gives [5, 7). States 0 and 3 fall through to register the callback, and any
                // other state does nothing.
                if (loadState != 0) {
                    if (loadState == 1) {
                        EmojiCompat.get().process(spannable, start, start + after, this.maxEmojiCount, this.replaceStrategy);
                        return;
                    }
                    if (loadState != 3) {
                        return;
                    }
                }
                EmojiCompat.get().registerInitCallback(getInitCallback());
            }
        }
    }

    /**
     * Reprocesses the whole editable, but only for load state 1 and an attached view. The
     * selection is read first and restored afterwards so the cursor survives processing.
     */
    static void updateEmojis(EditText editText, int loadState) {
        if (loadState == 1 && editText != null && editText.isAttachedToWindow()) {
            Editable editable = editText.getEditableText();
            int selectionStart = Selection.getSelectionStart(editable);
            int selectionEnd = Selection.getSelectionEnd(editable);
            EmojiCompat.get().process(editable);
            EmojiSelectionUtils.restoreSelection(editable, selectionStart, selectionEnd);
        }
    }

    private boolean shouldSkipProcessing() {
        // Skips processing while disabled, or when EmojiCompat is not configured and deferral was
        // not requested.
        return !this.enabled || (!this.deferIfNotLoaded && !EmojiCompat.isConfigured());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        // Only a real change acts. The pending init callback is dropped either way, and enabling
        // runs a full pass at once instead of waiting for it.
        if (this.enabled != enabled) {
            if (this.initCallback != null) {
                EmojiCompat.get().unregisterInitCallback(this.initCallback);
            }
            this.enabled = enabled;
            if (enabled) {
                updateEmojis(this.editText, EmojiCompat.get().getLoadState());
            }
        }
    }
}
