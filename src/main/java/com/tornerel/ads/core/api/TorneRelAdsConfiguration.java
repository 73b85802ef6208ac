/*
 * Holds the immutable settings that initialize reads, an app id and a debug flag, together with
 * the SDK's two exception types. Instances come only from Builder.build, which rejects a null or
 * empty appId, so every configuration carries a non-empty app id.
 */
package com.tornerel.ads.core.api;

import android.content.Context;
import android.text.TextUtils;

public final class TorneRelAdsConfiguration {
    private String appId;
    private boolean debug;

    private TorneRelAdsConfiguration(Builder builder) {
        this.appId = builder.appId;
        this.debug = builder.debug;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isDebug() {
        return debug;
    }

    public static class Builder {
        private Context appContext;
        private String appId;
        private boolean debug;

        public Builder(Context context) {
            this.appContext = context.getApplicationContext();
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * Validates before constructing, so the private constructor never receives an empty appId;
         * the builder can be reused afterwards.
         */
        public TorneRelAdsConfiguration build() {
            validate();
            return new TorneRelAdsConfiguration(this);
        }

        private void validate() {
            if (TextUtils.isEmpty(appId)) {
                throw new TorneRelAdsRuntimeException("AppId is null");
            }
        }
    }

    /**
     * Checked variant; the runtime variant below is the one thrown by validate and by the
     * framework's argument checks.
     */
    public static class TorneRelAdsException extends Exception {
        public TorneRelAdsException() {
            super();
        }

        public TorneRelAdsException(String message) {
            super(message);
        }
    }

    public static class TorneRelAdsRuntimeException extends RuntimeException {
        public TorneRelAdsRuntimeException() {
            super();
        }

        public TorneRelAdsRuntimeException(String message) {
            super(message);
        }
    }

}
