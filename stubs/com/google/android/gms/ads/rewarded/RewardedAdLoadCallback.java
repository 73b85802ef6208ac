// Stand-in for Google Mobile Ads' RewardedAdLoadCallback, used by
// mediation/rewardedvideo/BaseGoogleRewardedVideo; not the vendor SDK.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {
    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
