// A stand-in for Vungle's PlayAdCallback, used by rewardedvideo/VungleRewardedVideo, not the
// vendor SDK.
package com.vungle.warren;

public interface PlayAdCallback {
    void onAdStart(String placementRefId);

    void onAdEnd(String placementRefId, boolean wasSuccessfulView, boolean wasCallToActionClicked);

    void onError(String placementRefId, Throwable throwable);
}
