// A stand-in for AppLovin's AppLovinAdClickListener, used by interstitial/AppLovinInterstitial and
// rewardedvideo/AppLovinRewardedVideo, not the vendor SDK.
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
