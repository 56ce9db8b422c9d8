/*
 * Base for ads that load a given number of items. Its builder holds a load count, an observer
 * field and its own context field.
 */
package org.ixrotor.dike.kit.ads.common;

import android.content.Context;

public abstract class LoadCountAds extends AdsSpec {

    public interface LoadCountObserver {
    }

    public static abstract class LoadCountAdsBuilder extends AdsSpecBuilder {
        protected int loadAdCount;
        protected LoadCountObserver observer;
        protected Context context;

        protected LoadCountAdsBuilder(LoadCountAds ads) {
            super(ads);
        }

        /**
         * Returns this without storing the argument.
         */
        public LoadCountAdsBuilder observer(LoadCountObserver observer) {
            return this;
        }

        public LoadCountAdsBuilder loadAdCount(int loadAdCount) {
            this.loadAdCount = loadAdCount;
            return this;
        }

        /**
         * Sets only the context field declared in this builder and does not call super.context.
         * Subclass builders read this field.
         */
        @Override
        public LoadCountAdsBuilder context(Context context) {
            this.context = context;
            return this;
        }
    }
}
