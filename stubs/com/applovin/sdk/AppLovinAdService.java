// A stand-in for AppLovin's ad service (returned by AppLovinSdk.getAdService), used by
// interstitial/AppLovinInterstitial and, through AppLovinIncentivizedInterstitial,
// rewardedvideo/AppLovinRewardedVideo, not the vendor SDK.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Loads full-screen ads. The result is posted to the main looper: adReceived with a new
 * AppLovinAd, or failedToReceiveAd with the code from {@link #errorCodeFor}.
 */
public class AppLovinAdService {
    private static final String TAG = "AppLovinAdService";

    private final String mSdkKey;

    AppLovinAdService(String sdkKey) {
        mSdkKey = sdkKey;
    }

    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        load(null, String.valueOf(size), listener);
    }

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        load(zoneId, zoneId, listener);
    }

    private void load(String zoneId, String loadedFor, AppLovinAdLoadListener listener) {
        final int errorCode = errorCodeFor(mSdkKey, zoneId);
        Log.d(TAG, "load " + loadedFor + ", consent " + AppLovinPrivacySettings.sHasUserConsent
                + ", error " + errorCode);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (errorCode == 0) {
                listener.adReceived(new AppLovinAd(loadedFor));
            } else {
                listener.failedToReceiveAd(errorCode);
            }
        });
    }

    /**
     * Decides a load from its input; 0 means it succeeds. zoneId is null for a load without zone.
     * <ul>
     * <li>no SDK key, or a zone id that is blank: -7 (invalid request);</li>
     * <li>the zone id (or, without zone, the SDK key) starts with "nofill": 204 (no fill).</li>
     * </ul>
     */
    static int errorCodeFor(String sdkKey, String zoneId) {
        if (sdkKey == null || sdkKey.trim().isEmpty()) {
            return -7;
        }
        if (zoneId != null && zoneId.trim().isEmpty()) {
            return -7;
        }
        return (zoneId != null ? zoneId : sdkKey).startsWith("nofill") ? 204 : 0;
    }
}
