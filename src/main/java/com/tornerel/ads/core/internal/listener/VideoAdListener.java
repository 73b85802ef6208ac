package com.tornerel.ads.core.internal.listener;

import com.tornerel.ads.core.api.ad.RewardedVideoAd;

/**
 * Rewarded-video events inside the SDK, by med id.
 */
public interface VideoAdListener {
    void onVideoStarted(String medId);

    void onVideoCompleted(String medId);

    void onRewarded(String medId, RewardedVideoAd.RewardItem rewardItem);

    void onRewardFailed(String medId);
}
