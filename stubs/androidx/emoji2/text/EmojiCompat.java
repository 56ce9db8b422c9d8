package androidx.emoji2.text;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for androidx.emoji2.text.EmojiCompat, backed by the platform's own emoji font: no
 * emoji font is downloaded here, the system font draws every emoji, so the instance is loaded
 * from the start and processing leaves the text as it is.
 */
public class EmojiCompat {
    public static final int LOAD_STATE_SUCCEEDED = 1;

    private static volatile EmojiCompat instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<InitCallback> initCallbacks = new ArrayList<>();

    /**
     * Told when loading has finished.
     */
    public abstract static class InitCallback {
        public void onInitialized() {
        }
    }

    private EmojiCompat() {
    }

    public static EmojiCompat get() {
        if (instance == null) {
            synchronized (EmojiCompat.class) {
                if (instance == null) {
                    instance = new EmojiCompat();
                }
            }
        }
        return instance;
    }

    /**
     * The platform font is always there, so EmojiCompat is always usable.
     */
    public static boolean isConfigured() {
        return true;
    }

    public int getLoadState() {
        return LOAD_STATE_SUCCEEDED;
    }

    /**
     * Loading has already finished, so the callback is told on the main thread right away.
     */
    public void registerInitCallback(final InitCallback callback) {
        synchronized (initCallbacks) {
            initCallbacks.add(callback);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean registered;
                synchronized (initCallbacks) {
                    registered = initCallbacks.remove(callback);
                }
                if (registered) {
                    callback.onInitialized();
                }
            }
        });
    }

    public void unregisterInitCallback(InitCallback callback) {
        synchronized (initCallbacks) {
            initCallbacks.remove(callback);
        }
    }

    /**
     * The whole text; the platform font draws its emoji as they are.
     */
    public CharSequence process(CharSequence charSequence) {
        return charSequence;
    }

    /**
     * The range start..end of the text, at most maxEmojiCount emoji, replaced by strategy; the
     * platform font draws them as they are.
     */
    public CharSequence process(CharSequence charSequence, int start, int end, int maxEmojiCount, int replaceStrategy) {
        return charSequence;
    }
}
