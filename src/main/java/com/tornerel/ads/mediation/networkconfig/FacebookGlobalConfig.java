/*
 * Carries two Facebook bidding flags, debug build and test mode, built with a builder whose fields
 * start false because its constructor sets nothing. Each setter logs its value and returns the
 * builder for chaining. The built config reads both flags back from the builder it was given.
 */
package com.tornerel.ads.mediation.networkconfig;

import com.tornerel.ads.core.api.ad.networkconfig.NetworkConfig;
import com.tornerel.ads.core.api.utils.LogUtil;

/**
 * @see NetworkConfig
 */
public class FacebookGlobalConfig extends NetworkConfig {
    protected static String TAG = "FacebookGlobalConfig";

    /**
     * Creates a new Builder for FacebookGlobalConfig.
     *
     * @return A Builder
     */
    public static Builder Builder() {
        return new Builder();
    }

    private Builder mBuilder;

    private FacebookGlobalConfig(Builder builder) {
        mBuilder = builder;
    }

    public boolean isBidDebugBuild() {
        return mBuilder.mBidDebugBuild;
    }

    public boolean isBidTestMode() {
        return mBuilder.mBidTestMode;
    }

    public static class Builder {
        private boolean mBidDebugBuild;
        private boolean mBidTestMode;

        /**
         * No explicit initial values are needed: both flags are primitive booleans and so begin as
         * false, matching the defaults noted on the setters.
         */
        protected Builder() {}

        /**
         * 默认 false
         */
        public Builder setBidDebugBuild(boolean bidDebugBuild) {
            mBidDebugBuild = bidDebugBuild;
            LogUtil.d(TAG, "setBidDebugBuild: " + bidDebugBuild);
            return this;
        }

        /**
         * 默认 false
         */
        public Builder setBidTestMode(boolean bidTestMode) {
            mBidTestMode = bidTestMode;
            LogUtil.d(TAG, "setBidTestMode: " + bidTestMode);
            return this;
        }

        public FacebookGlobalConfig build() {
            return new FacebookGlobalConfig(this);
        }
    }
}
