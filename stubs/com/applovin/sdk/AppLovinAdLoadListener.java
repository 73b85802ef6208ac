// A stand-in for AppLovin's AppLovinAdLoadListener, used by interstitial/AppLovinInterstitial and
// rewardedvideo/AppLovinRewardedVideo, not the vendor SDK.
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
