/*
 * A hook for initializing an ads SDK with a context and an app id.
 */
package org.ixrotor.dike.kit.ads.common;

import android.content.Context;

public interface AdsInitializer {
	public void init(Context context, String appid);
}
