// A stand-in for IronSource's IronSourceError, used by helper/IronSourceHelper and
// rewardedvideo/IronSourceRewardedVideo, not the vendor SDK.
package com.ironsource.mediationsdk.logger;

/**
 * An error code and message; IronSourceHelper.getAdError maps the code, and
 * onRewardedVideoAdShowFailed passes one.
 */
public class IronSourceError {
    public static final int ERROR_CODE_NO_ADS_TO_SHOW = 509;

    private final int mErrorCode;
    private final String mErrorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
