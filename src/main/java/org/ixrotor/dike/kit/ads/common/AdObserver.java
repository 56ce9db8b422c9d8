/*
 * Marker interface with no methods; GdtBannerAdsImpl keeps a field of this type.
 */
package org.ixrotor.dike.kit.ads.common;

public interface AdObserver {
}
