/*
 * Collects AdMob test device IDs through a builder and exposes them as a network configuration.
 * The builder starts with an empty list and drops null or empty IDs with an error log instead of
 * adding them. build() hands the builder itself to the config, which then reads the list through
 * it on every call.
 */
package com.tornerel.ads.mediation.networkconfig;

import android.text.TextUtils;

import com.tornerel.ads.core.api.ad.networkconfig.NetworkConfig;
import com.tornerel.ads.core.api.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @see NetworkConfig
 */
public class AdMobGlobalConfig extends NetworkConfig {
    protected static String TAG = "AdMobGlobalConfig";

    /**
     * Creates a new Builder for AdMobGlobalConfig.
     *
     * @return A Builder
     */
    public static Builder Builder() {
        return new Builder();
    }

    private Builder mBuilder;

    private AdMobGlobalConfig(Builder builder) {
        mBuilder = builder;
    }

    public List<String> getTestDeviceList() {
        // Returns the builder's own list rather than a copy, so IDs added to the builder after
        // build() also show up here.
        return mBuilder.mTestDeviceList;
    }

    public static class Builder {
        private List<String> mTestDeviceList;

        protected Builder() {
            mTestDeviceList = new ArrayList<>();
        }

        /**
         * 设置测试设备 ID
         */
        public Builder addTestDevice(String testDeviceId) {
            if (!TextUtils.isEmpty(testDeviceId)) {
                mTestDeviceList.add(testDeviceId);
            } else {
                LogUtil.e(TAG, "addTestDevice Can't Be Null");
            }
            return this;
        }

        public AdMobGlobalConfig build() {
            return new AdMobGlobalConfig(this);
        }
    }
}
