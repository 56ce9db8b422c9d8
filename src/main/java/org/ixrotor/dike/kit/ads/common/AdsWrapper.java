/*
 * Holds an ads object and the container it should be shown in. showIn records the container and
 * returns this for chaining.
 */
package org.ixrotor.dike.kit.ads.common;

import android.view.ViewGroup;

public abstract class AdsWrapper {
    protected Object ads;
    protected ViewGroup adsContainer;

    protected AdsWrapper(Object ads) {
        this.ads = ads;
    }

    protected Object getAds() {
        return ads;
    }

    /**
     * Only stores the container; nothing is shown here.
     */
    public AdsWrapper showIn(ViewGroup container) {
        this.adsContainer = container;
        return this;
    }
}
