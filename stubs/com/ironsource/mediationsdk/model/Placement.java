// A stand-in for IronSource's reward placement, Placement, used by
// rewardedvideo/IronSourceRewardedVideo, not the vendor SDK.
package com.ironsource.mediationsdk.model;

/**
 * The reward passed to onRewardedVideoAdRewarded and onRewardedVideoAdClicked.
 */
public class Placement {
    private final String mRewardName;
    private final int mRewardAmount;

    public Placement(String rewardName, int rewardAmount) {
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
