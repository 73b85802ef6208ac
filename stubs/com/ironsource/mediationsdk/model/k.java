// A stand-in for IronSource's reward placement model.k, used by
// rewardedvideo/IronSourceRewardedVideo, not the vendor SDK.
package com.ironsource.mediationsdk.model;

/**
 * The reward passed to onRewardedVideoAdRewarded and onRewardedVideoAdClicked.
 */
public class k {
    private final String mRewardName;
    private final int mRewardAmount;

    public k(String rewardName, int rewardAmount) {
        mRewardName = rewardName;
        mRewardAmount = rewardAmount;
    }

    public String getRewardName() {
        return mRewardName;
    }

    public int getRewardAmount() {
        return mRewardAmount;
    }
}
