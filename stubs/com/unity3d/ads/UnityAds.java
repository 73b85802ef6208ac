// A stand-in for Unity Ads' UnityAds, used by helper/UnityHelper and rewardedvideo/UnityRewardedVideo,
// not the vendor SDK.
package com.unity3d.ads;

/**
 * Holds the two enums the callers name.
 */
public final class UnityAds {

    private UnityAds() {
    }

    /**
     * How a shown ad ended: COMPLETED, SKIPPED, or ERROR when it could not be shown.
     */
    public enum FinishState {
        COMPLETED,
        SKIPPED,
        ERROR
    }

    public enum UnityAdsError {
        INITIALIZE_FAILED,
        INVALID_ARGUMENT,
        INIT_SANITY_CHECK_FAIL,
        AD_BLOCKER_DETECTED,
        DEVICE_ID_ERROR
    }
}
