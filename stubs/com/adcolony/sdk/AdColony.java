// A stand-in for AdColony's AdColony, used by helper/AdColonyHelper,
// interstitial/AdColonyInterstitial and rewardedvideo/AdColonyRewardedVideo, not the vendor SDK.
package com.adcolony.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * configure records the zone ids (logging the app id and options). requestInterstitial posts to the main
 * looper onRequestFilled with a new AdColonyInterstitial for the zone, or onRequestNotFilled with
 * that zone when: nothing is configured, the zone id is null or blank, it is not one of the
 * configured zone ids, or it starts with "nofill".
 */
public class AdColony {
    private static final String TAG = "AdColony";

    private static final Set<String> sZoneIds = new HashSet<>();
    static volatile AdColonyRewardListener sRewardListener;

    /**
     * Returns false, and changes nothing, without an app id or zone ids.
     */
    public static synchronized boolean configure(Application application, AdColonyAppOptions options,
            String appId, String... zoneIds) {
        if (appId == null || appId.isEmpty() || zoneIds == null || zoneIds.length == 0) {
            return false;
        }
        sZoneIds.clear();
        sZoneIds.addAll(Arrays.asList(zoneIds));
        Log.d(TAG, "configure " + application.getPackageName() + ", app " + appId + ", zones "
                + sZoneIds + ", " + options);
        return true;
    }

    public static void requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        boolean fills;
        synchronized (AdColony.class) {
            fills = zoneId != null && !zoneId.trim().isEmpty() && sZoneIds.contains(zoneId)
                    && !zoneId.startsWith("nofill");
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fills) {
                listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
            } else {
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
            }
        });
    }

    public static void setRewardListener(AdColonyRewardListener listener) {
        sRewardListener = listener;
    }
}
