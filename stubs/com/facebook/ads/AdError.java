// A stand-in for Facebook Audience Network's AdError, used by helper/FacebookHelper and the
// Facebook native and rewarded adapters, not the vendor SDK.
package com.facebook.ads;

/**
 * An error code and message. The codes this stand-in produces are those FacebookHelper maps:
 * 1001 (no fill) and 1002 (invalid request).
 */
public class AdError {
    private final int mErrorCode;
    private final String mErrorMessage;

    public AdError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    /**
     * Decides from the request alone whether a load fails; null means it succeeds.
     * <ul>
     * <li>null or blank placement id: 1002 "Invalid placement id";</li>
     * <li>placement id starting with "nofill": 1001 "No fill";</li>
     * <li>a bid payload that does not start with "FORMAT|placementId|" (the form FacebookBidder
     *     writes): 1002, as a bid for another ad type or placement cannot be loaded here.</li>
     * </ul>
     */
    static AdError forRequest(String placementId, String bidPayload, String format) {
        if (placementId == null || placementId.trim().isEmpty()) {
            return new AdError(1002, "Invalid placement id");
        }
        if (placementId.startsWith("nofill")) {
            return new AdError(1001, "No fill for placement " + placementId);
        }
        if (bidPayload != null && !bidPayload.startsWith(format + "|" + placementId + "|")) {
            return new AdError(1002, "Bid payload is not for " + format + " " + placementId);
        }
        return null;
    }
}
