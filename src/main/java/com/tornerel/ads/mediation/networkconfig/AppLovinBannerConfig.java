/*
 * Holds one AppLovin banner option, whether the banner is destroyed automatically, set through a
 * builder that defaults it to false. The built config keeps a reference to its builder and reads
 * the flag from it, so a later setAutoDestroy on the same builder changes what isAutoDestroy
 * returns.
 */
package com.tornerel.ads.mediation.networkconfig;

import com.tornerel.ads.core.api.ad.networkconfig.NetworkConfig;
import com.tornerel.ads.core.api.utils.LogUtil;

/**
 * @see NetworkConfig
 */
public class AppLovinBannerConfig extends NetworkConfig {
    protected static String TAG = "AppLovinBannerConfig";

    /**
     * Creates a new Builder for AppLovinBannerConfig.
     *
     * @return A Builder
     */
    public static Builder Builder() {
        return new Builder();
    }

    private Builder mBuilder;

    private AppLovinBannerConfig(Builder builder) {
        mBuilder = builder;
    }

    public boolean isAutoDestroy() {
        return mBuilder.mAutoDestroy;
    }

    public static class Builder {
        private boolean mAutoDestroy;

        protected Builder() {
            this.mAutoDestroy = false;
        }


        /**
         * 当开发者希望 Banner 在可见性改变、生命周期状态改变、点击等情况下均不被销毁时，可设为 false
         */
        public Builder setAutoDestroy(boolean autoDestroy) {
            mAutoDestroy = autoDestroy;
            // Each change is logged at debug level, including a repeat of the same value.
            LogUtil.d(TAG, "setAutoDestroy: " + autoDestroy);
            return this;
        }

        public AppLovinBannerConfig build() {
            return new AppLovinBannerConfig(this);
        }
    }
}
