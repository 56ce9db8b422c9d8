// Stand-in for the GDT ad SDK's ad size value (com.qq.e.ads.nativ.ADSize).
// Not the vendor's code.
package com.qq.e.ads.nativ;

/**
 * Requested width and height of an express ad, in dp or one of the two special values. The
 * stand-in SDK serves no express ads, so the size is not kept.
 */
public class ADSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    public ADSize(int width, int height) {
    }
}
