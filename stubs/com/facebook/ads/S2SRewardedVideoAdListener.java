// A stand-in for Facebook Audience Network's S2SRewardedVideoAdListener, used by
// rewardedvideo/FacebookRewardedVideo, not the vendor SDK.
package com.facebook.ads;

/**
 * Callbacks of RewardedVideoAd, all delivered on the main looper.
 */
public interface S2SRewardedVideoAdListener {
    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError adError);

    void onLoggingImpression(Ad ad);

    void onAdClicked(Ad ad);

    void onRewardedVideoClosed();

    void onRewardedVideoCompleted();

    void onRewardServerFailed();

    void onRewardServerSuccess();
}
