// A stand-in for IronSource's IronSourceError, used by helper/IronSourceHelper, not the vendor SDK.
package com.ironsource.mediationsdk.logger;

/**
 * An error code and message; IronSourceHelper.getAdError maps the code.
 */
public class IronSourceError {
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
