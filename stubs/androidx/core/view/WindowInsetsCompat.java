package androidx.core.view;

/**
 * Stands in for androidx.core.view.WindowInsetsCompat; only its Type holder is used.
 */
public final class WindowInsetsCompat {

    private WindowInsetsCompat() {
    }

    /**
     * The kinds of insets as bit masks.
     */
    public static final class Type {
        static final int STATUS_BARS = 1;
        static final int NAVIGATION_BARS = 1 << 1;
        static final int CAPTION_BAR = 1 << 2;

        private Type() {
        }

        /**
         * Status bars, navigation bars and caption bar.
         */
        public static int systemBars() {
            return STATUS_BARS | NAVIGATION_BARS | CAPTION_BAR;
        }
    }
}
