// A stand-in for AdColony's AdColonyRewardListener, used by rewardedvideo/AdColonyRewardedVideo,
// not the vendor SDK.
package com.adcolony.sdk;

public interface AdColonyRewardListener {
    void onReward(AdColonyReward reward);
}
