// A stand-in for AppLovin's AppLovinNativeAdPrecacheListener, used by nativead/AppLovinNative, not
// the vendor SDK. The "Preceached" spelling is the one the caller overrides.
package com.applovin.nativeAds;

public interface AppLovinNativeAdPrecacheListener {
    void onNativeAdImagesPrecached(AppLovinNativeAd nativeAd);

    void onNativeAdVideoPreceached(AppLovinNativeAd nativeAd);

    void onNativeAdImagePrecachingFailed(AppLovinNativeAd nativeAd, int errorCode);

    void onNativeAdVideoPrecachingFailed(AppLovinNativeAd nativeAd, int errorCode);
}
