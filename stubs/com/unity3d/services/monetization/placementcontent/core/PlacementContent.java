// A stand-in for Unity Ads' PlacementContent, used by helper/UnityHelper and
// rewardedvideo/UnityRewardedVideo, not the vendor SDK.
package com.unity3d.services.monetization.placementcontent.core;

/**
 * Content of one placement; its type says what it can do ("SHOW_AD" or "NOT_AVAILABLE").
 */
public class PlacementContent {
    protected final String mPlacementId;
    private final String mType;

    public PlacementContent(String placementId, String type) {
        mPlacementId = placementId;
        mType = type;
    }

    public String getType() {
        return mType;
    }
}
