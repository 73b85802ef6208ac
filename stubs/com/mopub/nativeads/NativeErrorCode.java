// A stand-in for MoPub's NativeErrorCode, used by helper/MoPubHelper, nativead/MoPubNative,
// nativead/MoPubNative_Old and feedlist/MoPubFeedList, not the vendor SDK.
package com.mopub.nativeads;

/** Int codes are 1 to 8 in declaration order; toString() is the constant's name. */
public enum NativeErrorCode {
    EMPTY_AD_RESPONSE,
    NETWORK_NO_FILL,
    CONNECTION_ERROR,
    INVALID_REQUEST_URL,
    NETWORK_INVALID_REQUEST,
    NATIVE_ADAPTER_CONFIGURATION_ERROR,
    NATIVE_ADAPTER_NOT_FOUND,
    NETWORK_TIMEOUT;

    public int getIntCode() {
        return ordinal() + 1;
    }
}
