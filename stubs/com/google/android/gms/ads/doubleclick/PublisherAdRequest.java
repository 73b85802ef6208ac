// Stand-in for Google Mobile Ads' PublisherAdRequest, used by mediation/helper/GoogleAdHelper and
// the Adx interstitial/native/rewarded adapters; not the vendor SDK.
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

public class PublisherAdRequest {
    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
