/*
 * Lazily supplies the content view for an ad. It uses a view from getContentView if one is given,
 * inflates getContentLayoutId otherwise, and caches the result.
 */
package org.ixrotor.dike.kit.ads.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class AdsContentHolder {
    protected Context mContext;

    protected View mContentView;

    public AdsContentHolder(Context context) {
        mContext = context;
    }

    /**
     * Returning -1 means no layout to inflate.
     */
    protected abstract int getContentLayoutId();

    protected View getContentView() {
        return null;
    }

    /**
     * When both sources give nothing, mContentView stays null and the lookup is retried on the
     * next call. Inflation passes no parent, so no parent layout params are applied.
     */
    public View getContent() {
        if (mContentView == null) {
            View contentView = getContentView();
            if (contentView == null && -1 != getContentLayoutId()) {
                contentView = LayoutInflater.from(mContext).inflate(getContentLayoutId(), null);
            }
            mContentView = contentView;
        }
        return mContentView;
    }
}
