/*
 * Gives access to the real ViewGroup that an ad is bound into.
 */
package org.ixrotor.dike.kit.ads.common;

import android.view.ViewGroup;

public interface AdContainerHolder {
    ViewGroup getRealContainer();
}
