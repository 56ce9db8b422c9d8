/*
 * Base for ads with a mute setting. Its builder holds the mute flag, an observer field and its own
 * context field.
 */
package org.ixrotor.dike.kit.ads.common;

import android.content.Context;

public abstract class MuteAds extends AdsSpec {
    public interface MuteAdsObserver {
    }

    public static abstract class MuteAdsBuilder extends AdsSpecBuilder {
        protected boolean isMute;
        protected MuteAdsObserver observer;
        protected Context context;

        protected MuteAdsBuilder(MuteAds ads) {
            super(ads);
        }

        public MuteAdsBuilder observer(MuteAdsObserver observer) {
            return this;
        }


        /**
         * Defaults to false when it is not called.
         */
        public MuteAdsBuilder isMute(boolean isMute) {
            this.isMute = isMute;
            return this;
        }

        /**
         * Like LoadCountAdsBuilder, it assigns only this class's context field, without calling
         * super.context.
         */
        @Override
        public MuteAdsBuilder context(Context context) {
            this.context = context;
            return this;
        }
    }
}
