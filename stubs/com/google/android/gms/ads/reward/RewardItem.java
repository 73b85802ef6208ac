// Stand-in for Google Mobile Ads' reward.RewardItem, used by
// mediation/rewardedvideo_old/BaseGoogleRewardedVideo; not the vendor SDK.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
