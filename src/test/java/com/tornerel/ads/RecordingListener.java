/*
 * Test listener that keeps a short name for each rewarded-video event in arrival order, plus the
 * last error and reward, so tests can wait on and assert the sequence.
 */
package com.tornerel.ads;

import com.tornerel.ads.core.api.ad.RewardedVideoAd;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * An app's listener that notes each event by name.
 */
public class RecordingListener implements RewardedVideoAdListener {
    /**
     * Tests poll this list, for example waiting until it contains failed or until its size reaches
     * two after a retry.
     */
    public final List<String> events = new ArrayList<>();
    /**
     * Only the most recent failure is kept; an earlier one is overwritten.
     */
    public AdError error;
    /**
     * Holds whatever the adapter passed, including null when the network gave no reward item.
     */
    public RewardedVideoAd.RewardItem reward;

    @Override
    public void onAdLoaded() {
        events.add("loaded");
    }

    @Override
    public void onAdShown() {
        events.add("shown");
    }

    @Override
    public void onAdClicked() {
        events.add("clicked");
    }

    @Override
    public void onAdClosed() {
        events.add("closed");
    }

    @Override
    public void onAdFailedToLoad(AdError adError) {
        error = adError;
        events.add("failed");
    }

    @Override
    public void onVideoStarted() {
        events.add("started");
    }

    @Override
    public void onVideoCompleted() {
        events.add("completed");
    }

    @Override
    public void onRewarded(RewardedVideoAd.RewardItem rewardItem) {
        reward = rewardItem;
        events.add("rewarded");
    }

    @Override
    public void onRewardFailed() {
        events.add("reward failed");
    }
}
