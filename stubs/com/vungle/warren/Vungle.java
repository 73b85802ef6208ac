// A stand-in for Vungle's Vungle, used by helper/VungleHelper and rewardedvideo/VungleRewardedVideo,
// not the vendor SDK.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

/**
 * <ul>
 * <li>init with a non-empty app id marks the SDK initialized and posts onSuccess; an empty one
 * posts onError(VungleException 0);</li>
 * <li>once initialized, every non-empty placement id can play;</li>
 * <li>playAd of a playable placement posts onAdStart then onAdEnd(id, true, false), or
 * onAdEnd(id, false, false) for a placement id starting with "skip" (closed before its end);
 * otherwise onError with VungleException 9 (not initialized) or 1 (empty placement id).</li>
 * </ul>
 * Callbacks are posted to the main looper.
 */
public class Vungle {

    public enum Consent {
        OPTED_IN,
        OPTED_OUT
    }

    private static boolean sInitialized;
    private static String sAppId;
    private static Consent sConsent;
    private static String sConsentVersion;

    public static void init(final String appId, Context context, final InitCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (appId == null || appId.isEmpty()) {
                    callback.onError(new VungleException(0, "Empty app id"));
                    return;
                }
                sAppId = appId;
                sInitialized = true;
                callback.onSuccess();
            }
        });
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static void updateConsentStatus(Consent consent, String consentVersion) {
        sConsent = consent;
        sConsentVersion = consentVersion;
    }

    public static boolean canPlayAd(String placementRefId) {
        return sInitialized && placementRefId != null && !placementRefId.isEmpty();
    }

    /**
     * The config argument is not read.
     */
    public static void playAd(final String placementRefId, Object config,
            final PlayAdCallback callback) {
        if (callback == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (!sInitialized) {
                    callback.onError(placementRefId, new VungleException(9, "Not initialized"));
                } else if (!canPlayAd(placementRefId)) {
                    callback.onError(placementRefId,
                            new VungleException(1, "No ad for placement " + placementRefId));
                } else {
                    callback.onAdStart(placementRefId);
                    callback.onAdEnd(placementRefId, !placementRefId.startsWith("skip"), false);
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
