// A stand-in for AppLovin's AppLovinAdDisplayListener, used by interstitial/AppLovinInterstitial
// and rewardedvideo/AppLovinRewardedVideo, not the vendor SDK.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
