// A stand-in for AppLovin's native ad service (returned by AppLovinSdk.getNativeAdService), used
// by nativead/AppLovinNative, not the vendor SDK.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;
import com.applovin.nativeAds.AppLovinNativeAdPrecacheListener;

import java.util.Collections;

/**
 * Loads one native ad built from the SDK key; fails by the rule in AppLovinAdService.errorCodeFor
 * (no zone here, so the SDK key decides). Results are posted to the main looper.
 */
public class AppLovinNativeAdService {
    private final String mSdkKey;

    AppLovinNativeAdService(String sdkKey) {
        mSdkKey = sdkKey;
    }

    public void loadNextAd(AppLovinNativeAdLoadListener listener) {
        int errorCode = AppLovinAdService.errorCodeFor(mSdkKey, null);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (errorCode == 0) {
                listener.onNativeAdsLoaded(Collections.singletonList(new AppLovinNativeAd(mSdkKey)));
            } else {
                listener.onNativeAdsFailedToLoad(errorCode);
            }
        });
    }

    /**
     * The ad's resources are generated, so images and then video always report precached.
     */
    public void precacheResources(AppLovinNativeAd ad, AppLovinNativeAdPrecacheListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onNativeAdImagesPrecached(ad);
            listener.onNativeAdVideoPreceached(ad);
        });
    }
}
