// A stand-in for IronSource's show error logger.b, used by rewardedvideo/IronSourceRewardedVideo,
// not the vendor SDK.
package com.ironsource.mediationsdk.logger;

/**
 * The error passed to onRewardedVideoAdShowFailed.
 */
public class b {
    private final String mErrorMessage;

    public b(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
