package app.random;

import java.io.Serializable;

import s4.g_2;

public abstract class RandomBase {
    public abstract int nextBits(int bitCount);

    public static final Default Default = new Default(null);

    /**
     * The shared instance is chosen once, at class load.
     */
    private static final RandomBase defaultImpl = m4.b_2.a.b();

    public static final RandomBase getDefault() {
        return defaultImpl;
    }

    public static final class Default extends RandomBase implements Serializable {

        /**
         * The g_2 argument is ignored.
         */
        public Default(g_2 marker) {
            this();
        }

        private Default() {}

        @Override
        public int nextBits(int bitCount) {
            // Default keeps no state and forwards every call to the shared instance.
            return getDefault().nextBits(bitCount);
        }

        /**
         * Serialises as a marker whose readResolve returns the Default singleton, so deserialising
         * never creates a second Default.
         */
        private final Object writeReplace() {
            return SerializedDefault.INSTANCE;
        }

        private static final class SerializedDefault implements Serializable {

            private static final long serialVersionUID = 0L;

            public final static SerializedDefault INSTANCE =
                    new SerializedDefault();

            private final Object readResolve() {
                return Default;
            }
        }
    }
}
