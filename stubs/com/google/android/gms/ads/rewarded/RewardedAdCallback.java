// Stand-in for Google Mobile Ads' RewardedAdCallback, used by
// mediation/rewardedvideo/BaseGoogleRewardedVideo; not the vendor SDK.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {
    public void onRewardedAdOpened() {
    }

    public void onRewardedAdFailedToShow(int errorCode) {
    }

    public void onUserEarnedReward(RewardItem reward) {
    }

    public void onRewardedAdClosed() {
    }
}
