/*
 * A stage that shows a loaded ad in a fixed parent ViewGroup and otherwise relies on the base
 * timeout handling.
 */
package org.ixrotor.dike.kit.ads.common;

import android.view.ViewGroup;

public class ContainerAds extends StageTimeoutHandler {

    private final ViewGroup container;

    public ContainerAds(ViewGroup parent) {
        super();
        this.container = parent;
    }

    @Override
    public void show(AdsContentHolder contentHolder, int timeout) {
        // The content holder is not used. Only the timeout is scheduled, and a timeout of 0 still
        // posts a check.
        scheduleTimeout(timeout);
    }

    @Override
    public void dismiss() {

    }

    @Override
    public void onAdLoaded(BaseAds ads) {
        super.onAdLoaded(ads);
        if (ads != null) {
            // Each non-null loaded ad is shown in the parent given at construction.
            ads.showIn(container);
        }
    }
}
