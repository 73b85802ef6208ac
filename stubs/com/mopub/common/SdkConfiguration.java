// A stand-in for MoPub's SdkConfiguration, used by helper/MoPubHelper, not the vendor SDK.
package com.mopub.common;

import com.mopub.common.logging.MoPubLog;

/**
 * Unlike MoPub's class, this stub keeps the ad unit id and log level but has no getters to read
 * them.
 */
public class SdkConfiguration {
    private final String mAdUnitId;
    private final MoPubLog.LogLevel mLogLevel;

    private SdkConfiguration(String adUnitId, MoPubLog.LogLevel logLevel) {
        mAdUnitId = adUnitId;
        mLogLevel = logLevel;
    }

    public static class Builder {
        private final String mAdUnitId;
        private MoPubLog.LogLevel mLogLevel;

        public Builder(String adUnitId) {
            mAdUnitId = adUnitId;
        }

        /** The callers pass no mediation settings. */
        public Builder withMediationSettings() {
            return this;
        }

        public Builder withLogLevel(MoPubLog.LogLevel logLevel) {
            mLogLevel = logLevel;
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(mAdUnitId, mLogLevel);
        }
    }
}
