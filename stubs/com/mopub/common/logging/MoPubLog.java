// A stand-in for MoPub's MoPubLog, used by helper/MoPubHelper, not the vendor SDK.
package com.mopub.common.logging;

public class MoPubLog {
    public enum LogLevel {
        DEBUG
    }
}
