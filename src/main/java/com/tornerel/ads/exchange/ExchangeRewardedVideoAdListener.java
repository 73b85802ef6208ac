/*
 * Adds video start, completion and reward callbacks to the plain ad listener.
 */
package com.tornerel.ads.exchange;

public interface ExchangeRewardedVideoAdListener extends ExchangeAdListener {
    void onVideoStart();

    void onVideoCompleted();

    void onRewarded(ExchangeRewardedVideoAd.RewardItem rewardItem);
}
