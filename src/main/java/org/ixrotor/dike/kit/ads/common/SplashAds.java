/*
 * Base for splash ads. It also acts as a stage timeout listener for AdStage. SplashAdsObserver
 * reports when an ad is presented, dismissed or fails with a message and a code. The builder
 * collects the host activity, the observer, a fetch timeout, auto-dismiss and placeholder-only
 * flags, a placeholder layout id and a target container. Each of these is stored as given for
 * subclasses to read.
 */
package org.ixrotor.dike.kit.ads.common;

import android.app.Activity;
import android.view.ViewGroup;

public abstract class SplashAds extends AdsSpec implements AdStage.StageTimeoutListener {
    public interface SplashAdsObserver {
        void onADPresent();

        void onADDismissed();

        void onAdError(String msg, int errorCode);
    }

    public static abstract class SplashAdsBuilder extends AdsSpecBuilder {
        /**
         * A strong reference, unlike the weak one ActivityAdsBuilder keeps, so the builder holds
         * the activity alive for as long as the builder itself lives.
         */
        protected Activity mAttachActivity;
        protected SplashAdsObserver adsObserver;
        protected int fetchTimeout;
        protected boolean isDismissAuto;
        protected boolean isOnlyShowPlaceHolder;
        protected int splashPlaceHolderLayoutId;
        protected ViewGroup showContainer;

        protected SplashAdsBuilder(SplashAds ads) {
            super(ads);
        }

        public SplashAdsBuilder adsObserver(SplashAdsObserver observer) {
            this.adsObserver = observer;
            return this;
        }

        public SplashAdsBuilder attach(Activity activity) {
            this.mAttachActivity = activity;
            return this;
        }

        public SplashAdsBuilder dismissAuto(boolean dismiss) {
            this.isDismissAuto = dismiss;
            return this;
        }

        /**
         * Stored without a range check. Its default is 0 when it is not set.
         */
        public SplashAdsBuilder fetchTimeout(int timeout) {
            this.fetchTimeout = timeout;
            return this;
        }

        public SplashAdsBuilder isOnlyShowPlaceHolder(boolean isOnlyShowPlaceHolder) {
            this.isOnlyShowPlaceHolder = isOnlyShowPlaceHolder;
            return this;
        }

        public SplashAdsBuilder showInContainer(ViewGroup container) {
            this.showContainer = container;
            return this;
        }

        /**
         * A plain int id that is not checked. Its default is 0 when it is not set.
         */
        public SplashAdsBuilder splashPlaceHolderLayoutId(int layoutId) {
            this.splashPlaceHolderLayoutId = layoutId;
            return this;
        }
    }
}
