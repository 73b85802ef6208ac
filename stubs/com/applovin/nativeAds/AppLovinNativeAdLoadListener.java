// A stand-in for AppLovin's AppLovinNativeAdLoadListener, used by nativead/AppLovinNative, not the
// vendor SDK.
package com.applovin.nativeAds;

import java.util.List;

public interface AppLovinNativeAdLoadListener {
    void onNativeAdsLoaded(List<AppLovinNativeAd> nativeAds);

    void onNativeAdsFailedToLoad(int errorCode);
}
