// A stand-in for MoPub's MoPubErrorCode, used by helper/MoPubHelper and
// rewardedvideo/MoPubRewardedVideo, not the vendor SDK.
package com.mopub.mobileads;

/** Int codes are 1 to 6 in declaration order; toString() is the constant's name. */
public enum MoPubErrorCode {
    NO_FILL,
    NETWORK_NO_FILL,
    NO_CONNECTION,
    SERVER_ERROR,
    WARMUP,
    NETWORK_TIMEOUT;

    public int getIntCode() {
        return ordinal() + 1;
    }
}
