// A stand-in for MoPub's MoPubRewardedVideoListener, used by helper/MoPubHelper and
// rewardedvideo/MoPubRewardedVideo, not the vendor SDK.
package com.mopub.mobileads;

import com.mopub.common.MoPubReward;

import java.util.Set;

/** Events of MoPubRewardedVideos, all delivered on the main looper. */
public interface MoPubRewardedVideoListener {
    void onRewardedVideoLoadSuccess(String adUnitId);

    void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode);

    void onRewardedVideoStarted(String adUnitId);

    void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode);

    void onRewardedVideoClicked(String adUnitId);

    void onRewardedVideoClosed(String adUnitId);

    void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward);
}
