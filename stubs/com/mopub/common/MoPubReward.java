// A stand-in for MoPub's MoPubReward, used by helper/MoPubHelper and
// rewardedvideo/MoPubRewardedVideo, not the vendor SDK.
package com.mopub.common;

/** Made by MoPubRewardedVideos when a shown video completes. */
public class MoPubReward {
    private final boolean mSuccessful;
    private final String mLabel;
    private final int mAmount;

    public MoPubReward(boolean successful, String label, int amount) {
        mSuccessful = successful;
        mLabel = label;
        mAmount = amount;
    }

    public boolean isSuccessful() {
        return mSuccessful;
    }

    public String getLabel() {
        return mLabel;
    }

    public int getAmount() {
        return mAmount;
    }
}
