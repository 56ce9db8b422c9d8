/*
 * Base for banner ads. Its builder adds width, height and load-count settings, together with a
 * context override that keeps two context fields in step.
 */
package org.ixrotor.dike.kit.ads.common;

import android.content.Context;

public abstract class BannerAds extends AdsSpec {

    /**
     * These constants are not referenced by the builder, which stores any int passed to adWidth or
     * adHeight.
     */
    public final static int AD_WIDTH_FULL = 1;
    public final static int AD_HEIGHT_AUTO = 2;


    public static abstract class BannerAdsBuilder extends AdsSpecBuilder {
        /**
         * Hides AdsSpecBuilder.context. context() below sets both fields, so buildSpec copies the
         * same context onto the spec.
         */
        protected Context context;
        /**
         * The three values are stored as given, with no validation. Their default of 0 applies
         * when a setter is not called.
         */
        protected int loadAdCount;
        protected int adWidth;
        protected int adHeight;

        protected BannerAdsBuilder(BannerAds ads) {
            super(ads);
        }

        public BannerAdsBuilder adHeight(int adHeight) {
            this.adHeight = adHeight;
            return this;
        }

        public BannerAdsBuilder adWidth(int adWidth) {
            this.adWidth = adWidth;
            return this;
        }

        public BannerAdsBuilder loadAdCount(int loadAdCount) {
            this.loadAdCount = loadAdCount;
            return this;
        }

        @Override
        public BannerAdsBuilder context(Context context) {
            super.context(context);
            this.context = context;
            return this;
        }
    }
}
