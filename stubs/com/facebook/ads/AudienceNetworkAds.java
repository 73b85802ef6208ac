// A stand-in for Facebook Audience Network's AudienceNetworkAds, used by helper/FacebookHelper,
// not the vendor SDK.
package com.facebook.ads;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class AudienceNetworkAds {
    private static final String TAG = "AudienceNetworkAds";

    public static void initialize(Context context) {
        Log.d(TAG, "initialize " + (context != null ? context.getPackageName() : null));
    }

    /**
     * True when the current process is the separate ads process, named "<package>:adnw".
     */
    public static boolean isInAdsProcess(Context context) {
        String processName = Application.getProcessName();
        return processName != null && processName.endsWith(":adnw");
    }
}
