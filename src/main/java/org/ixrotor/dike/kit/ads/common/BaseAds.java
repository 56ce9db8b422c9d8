/*
 * The lifecycle template for every ads type. The public final methods delegate to protected on*
 * hooks. load, showIn, loadAndShowIn and fetchAdsManual first run ensureInit, which calls onInit
 * at most until it returns true. destroy, pause and resume skip initialization. The builder object
 * is created once in the constructor through onCreateBuilder.
 */
package org.ixrotor.dike.kit.ads.common;

import android.view.ViewGroup;

public abstract class BaseAds {
    /**
     * Per ads object, so each ads type runs its own onInit.
     */
    protected volatile boolean hasInited = false;
    /**
     * Created in the BaseAds constructor, so onCreateBuilder runs before the subclass's field
     * initializers. At that point the subclass fields still hold their default values.
     */
    protected final Object mAdsBuilder;

    protected BaseAds() {
        mAdsBuilder = onCreateBuilder();
    }

    /**
     * A double check under a lock on BaseAds.class, so initialization across all ads instances is
     * serialized. If onInit returns false, the next call tries again.
     */
    private void ensureInit() {
        if (hasInited) {
            return;
        }

        synchronized (BaseAds.class) {
            if (!hasInited) {
                hasInited = onInit();
            }
        }
    }

    public final void destroy() {
        onDestroy();
    }

    public final void destroyWithDelay(long delay) {
        onDestroyWithDelay(delay);
    }

    public final void fetchAdsManual() {
        ensureInit();
        onFetchAdsManual();
    }

    /**
     * Calls onInit directly, without the lock and without setting hasInited, so a later load still
     * runs ensureInit.
     */
    public final boolean init() {
        return onInit();
    }

    public final void load() {
        ensureInit();
        onLoad();
    }

    public final void loadAndShowIn(ViewGroup container) {
        ensureInit();
        onLoadAndShowIn(container);
    }

    public final void pause() {
        onPause();
    }

    public final void resume() {
        onResume();
    }

    public final void showIn(ViewGroup container) {
        ensureInit();
        onShowIn(container);
    }

    public Object getBuilder() {
        return mAdsBuilder;
    }

    protected abstract void onDestroy();

    protected abstract void onDestroyWithDelay(long delay);

    protected abstract void onFetchAdsManual();

    protected abstract boolean onInit();

    protected abstract void onLoad();

    protected abstract Object onCreateBuilder();

    protected abstract void onLoadAndShowIn(ViewGroup container);

    protected abstract void onPause();

    protected abstract void onResume();

    protected abstract void onShowIn(ViewGroup container);
}
