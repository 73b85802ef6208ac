// A stand-in for AppLovin's AppLovinAd, used by interstitial/AppLovinInterstitial and
// rewardedvideo/AppLovinRewardedVideo, not the vendor SDK.
package com.applovin.sdk;

/**
 * A loaded full-screen ad. The callers only hold it and hand it back; it knows what it was
 * loaded for (a zone id, or the size when no zone was given).
 */
public class AppLovinAd {
    private final String mLoadedFor;

    AppLovinAd(String loadedFor) {
        mLoadedFor = loadedFor;
    }

    @Override
    public String toString() {
        return "AppLovinAd[" + mLoadedFor + "]";
    }
}
