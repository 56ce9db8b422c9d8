/*
 * Defines an abstract random source built on nextBits, plus a singleton Default. Default forwards
 * every call to a Kotlin platform Random obtained once at class load. When Default is serialized,
 * SerializedDefault is written in its place, and its readResolve returns the shared Default, so
 * deserializing gives back the same instance.
 */
package app.random;

import java.io.Serializable;

import kotlin.internal.PlatformImplementationsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.random.Random;

public abstract class RandomBase {
    public abstract int nextBits(int bitCount);

    public static final Default Default = new Default(null);

    /**
     * The platform implementation is fetched once and shared by every Default call.
     */
    private static final Random defaultImpl = PlatformImplementationsKt.IMPLEMENTATIONS.defaultPlatformRandom();

    public static final Random getDefault() {
        return defaultImpl;
    }

    public static final class Default extends RandomBase implements Serializable {

        /**
         * The marker argument is ignored.
         */
        public Default(DefaultConstructorMarker marker) {
            this();
        }

        private Default() {}

        @Override
        public int nextBits(int bitCount) {
            return getDefault().nextBits(bitCount);
        }

        /**
         * This replaces the instance in the stream, so none of Default's state is serialized.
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
