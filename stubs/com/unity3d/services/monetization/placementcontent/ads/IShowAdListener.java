// A stand-in for Unity Ads' IShowAdListener, used by rewardedvideo/UnityRewardedVideo, not the
// vendor SDK.
package com.unity3d.services.monetization.placementcontent.ads;

import com.unity3d.ads.UnityAds;

public interface IShowAdListener {
    void onAdFinished(String placementId, UnityAds.FinishState finishState);

    void onAdStarted(String placementId);
}
