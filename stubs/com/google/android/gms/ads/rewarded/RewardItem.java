// Stand-in for Google Mobile Ads' rewarded.RewardItem, used by
// mediation/rewardedvideo/BaseGoogleRewardedVideo; not the vendor SDK.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    String getType();

    int getAmount();
}
