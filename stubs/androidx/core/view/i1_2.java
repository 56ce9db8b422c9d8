package androidx.core.view;

/**
 * Stands in for androidx.core.view.WindowInsetsCompat (obfuscated i1_2); only its Type holder is
 * used.
 */
public final class i1_2 {

    private i1_2() {
    }

    /**
     * WindowInsetsCompat.Type (obfuscated m_2): the kinds of insets as bit masks.
     */
    public static final class m_2 {
        static final int STATUS_BARS = 1;
        static final int NAVIGATION_BARS = 1 << 1;
        static final int CAPTION_BAR = 1 << 2;

        private m_2() {
        }

        /**
         * systemBars: status bars, navigation bars and caption bar.
         */
        public static int d() {
            return STATUS_BARS | NAVIGATION_BARS | CAPTION_BAR;
        }
    }
}
