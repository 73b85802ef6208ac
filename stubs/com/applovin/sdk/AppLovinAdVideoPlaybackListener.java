// A stand-in for AppLovin's AppLovinAdVideoPlaybackListener, used by
// interstitial/AppLovinInterstitial and rewardedvideo/AppLovinRewardedVideo, not the vendor SDK.
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {
    void videoPlaybackBegan(AppLovinAd ad);

    void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched);
}
