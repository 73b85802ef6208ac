// A stand-in for AdColony's AdColonyReward, used by rewardedvideo/AdColonyRewardedVideo, not the
// vendor SDK.
package com.adcolony.sdk;

/**
 * The reward for a shown ad of zone z: name "coins:" + z, amount z.length().
 */
public class AdColonyReward {
    private final String mRewardName;
    private final int mRewardAmount;

    AdColonyReward(String zoneId) {
        mRewardName = "coins:" + zoneId;
        mRewardAmount = zoneId.length();
    }

    public String getRewardName() {
        return mRewardName;
    }

    public int getRewardAmount() {
        return mRewardAmount;
    }
}
