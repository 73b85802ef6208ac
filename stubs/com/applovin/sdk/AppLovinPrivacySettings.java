// A stand-in for AppLovin's AppLovinPrivacySettings, used by helper/AppLovinHelper, not the
// vendor SDK.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    static volatile boolean sHasUserConsent;

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        sHasUserConsent = hasUserConsent;
    }
}
