// Stand-in for the Weibo SDK's one-time setup, under the renamed package the app uses.
// Not the vendor's code.
package weibosetup;

/**
 * Marks the SDK as set up; WeiboShareApi refuses to register before this ran.
 */
public class SdkSetup {
    private static volatile boolean initialized;

    public static void init() {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
