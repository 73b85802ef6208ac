// A stand-in for Unity Ads' UnityServices, used by helper/UnityHelper and
// rewardedvideo/UnityRewardedVideo, not the vendor SDK.
package com.unity3d.services;

/**
 * Holds the error enum passed to IUnityMonetizationListener.onUnityServicesError.
 */
public final class UnityServices {

    private UnityServices() {
    }

    /**
     * INVALID_ARGUMENT: initialize was given an empty game id.
     */
    public enum UnityServicesError {
        INVALID_ARGUMENT
    }
}
