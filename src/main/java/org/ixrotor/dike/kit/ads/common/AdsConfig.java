/*
 * An immutable ads configuration holding a context, an app id and an enabled flag. It can be
 * created only through AdsConfigBuilder, whose build method checks the required fields.
 */
package org.ixrotor.dike.kit.ads.common;

import android.content.Context;
import android.text.TextUtils;

public class AdsConfig {
    public final Context context;
    public final String appId;
    public final boolean enabled;

    /**
     * Private, so every instance comes from AdsConfigBuilder.build.
     */
    private AdsConfig(Context context, String appId, boolean enable) {
        this.context = context;
        this.appId = appId;
        this.enabled = enable;
    }


    public static class AdsConfigBuilder {
        private String appId;
        private Context context;
        private boolean enabled;

        /**
         * Throws IllegalArgumentException for a null context, or for a null or empty app id,
         * before any config is created.
         */
        public AdsConfig build() {

            if (context == null) {
                throw new IllegalArgumentException("context can't be null");
            }
            if (TextUtils.isEmpty(appId)) {
                throw new IllegalArgumentException("appid can't be null");
            }

            return new AdsConfig(context, appId, enabled);
        }

        public AdsConfigBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public AdsConfigBuilder setContext(Context context) {
            this.context = context;
            return this;
        }
    }
}
