/*
 * Base for ads tied to an Activity. Its builder adds an activity, an observer setter and a refresh
 * interval on top of the common spec builder fields.
 */
package org.ixrotor.dike.kit.ads.common;

import android.app.Activity;

import java.lang.ref.WeakReference;

public abstract class ActivityAds extends AdsSpec {
    public static abstract class ActivityAdsBuilder extends AdsSpecBuilder {
        protected AdObserver observer;
        /**
         * A weak reference, so the builder does not keep the activity alive. get() may return null
         * once the activity is collected.
         */
        protected WeakReference<Activity> activityRef;
        protected int refreshInterval;

        protected ActivityAdsBuilder(ActivityAds ads) {
            super(ads);
        }

        public ActivityAdsBuilder activity(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
            return this;
        }

        public ActivityAdsBuilder observer(AdObserver observer) {
            return this;
        }

        /**
         * Stored exactly as passed, with no range check.
         */
        public ActivityAdsBuilder refreshInterval(int seconds) {
            this.refreshInterval = seconds;
            return this;
        }

    }
}
