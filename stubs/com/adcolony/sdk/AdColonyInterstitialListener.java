// A stand-in for AdColony's AdColonyInterstitialListener, used by
// interstitial/AdColonyInterstitial and rewardedvideo/AdColonyRewardedVideo, not the vendor SDK.
package com.adcolony.sdk;

public interface AdColonyInterstitialListener {
    void onRequestFilled(AdColonyInterstitial ad);

    void onRequestNotFilled(AdColonyZone zone);

    void onOpened(AdColonyInterstitial ad);

    void onClicked(AdColonyInterstitial ad);

    void onLeftApplication(AdColonyInterstitial ad);

    void onClosed(AdColonyInterstitial ad);

    void onExpiring(AdColonyInterstitial ad);
}
