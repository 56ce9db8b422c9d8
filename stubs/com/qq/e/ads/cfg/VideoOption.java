// Stand-in for the GDT ad SDK's video options (com.qq.e.ads.cfg.VideoOption).
// Not the vendor's code: only the members the app calls.
package com.qq.e.ads.cfg;

/**
 * Playback options for video ads, made with Builder. The stand-in SDK plays no video ads, so the
 * options are not kept.
 */
public class VideoOption {

    public static class AutoPlayPolicy {
        public static final int WIFI = 0;
        public static final int NEVER = 2;
    }

    public static class Builder {

        public Builder setAutoPlayPolicy(int policy) {
            return this;
        }

        public Builder setAutoPlayMuted(boolean muted) {
            return this;
        }

        public Builder setDetailPageMuted(boolean muted) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption();
        }
    }
}
