package androidx.core.app;

/**
 * Stands in for an R8 API outline of androidx.core.app (obfuscated v_2). The caller discards
 * its result and the body the outline held did not survive, so a() has nothing to do.
 */
public final class v_2 {

    private v_2() {
    }

    public static void a() {
    }
}
