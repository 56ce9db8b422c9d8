package org.ixrotor.dike.kit.ads.common;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Gives no-op defaults for the optional hooks. onInit returns true, so the first ensureInit marks
 * the ads inited.
 */
public abstract class AdsSpec extends BaseAds {
    /**
     * Set by AdsSpecBuilder.buildSpec, not by any constructor, so these fields are null on a spec
     * built any other way.
     */
    protected Context context;
    protected String appId;

    @Override
    protected void onDestroyWithDelay(long delay) {

    }

    @Override
    protected void onFetchAdsManual() {

    }

    @Override
    protected boolean onInit() {
        return true;
    }

    @Override
    protected void onLoadAndShowIn(ViewGroup container) {

    }

    @Override
    protected void onPause() {

    }

    @Override
    protected void onResume() {

    }

    /**
     * Extends AdsWrapper, so the builder also holds the ads object passed to its constructor and a
     * display container.
     */
    public static abstract class AdsSpecBuilder extends AdsWrapper {
        protected Context context;
        protected String appId;
        protected String posId;

        protected AdsSpecBuilder(AdsSpec ads) {
            super(ads);
        }

        public AdsSpecBuilder context(Context context) {
            this.context = context;
            return this;
        }

        public AdsSpecBuilder appId(String appid) {
            this.appId = appid;
            return this;
        }

        public AdsSpecBuilder posId(String posId) {
            this.posId = posId;
            return this;
        }

        /**
         * Final, so every subclass builder gets the same copy step. posId is not copied onto the
         * spec, and a null result from onBuildAds is returned unchanged.
         */
        public final AdsSpec buildSpec() {
            AdsSpec spec = onBuildAds();
            if (spec != null) {
                spec.appId = this.appId;
                spec.context = this.context;
            }
            return spec;
        }

        protected abstract AdsSpec onBuildAds();

        /**
         * Returns Object so that subclasses can return another built type.
         */
        public Object build() {
            return buildSpec();
        }
    }

}
