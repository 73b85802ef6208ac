// A stand-in for AdColony's AdColonyInterstitial (the ad object, not the project adapter of the
// same name), used by interstitial/AdColonyInterstitial and rewardedvideo/AdColonyRewardedVideo,
// not the vendor SDK.
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * A filled ad for one zone. It plays once: showing posts onOpened(this), the reward (see
 * AdColonyReward) to the reward listener set at that time if any, then onClosed(this). After it is
 * shown or destroyed it counts as expired and show does nothing.
 */
public class AdColonyInterstitial {
    private final String mZoneId;
    private final AdColonyInterstitialListener mListener;
    private boolean mExpired;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        mZoneId = zoneId;
        mListener = listener;
    }

    public boolean isExpired() {
        return mExpired;
    }

    /**
     * Returns false, and shows nothing, for an expired ad.
     */
    public boolean show() {
        if (mExpired) {
            return false;
        }
        mExpired = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            mListener.onOpened(this);
            AdColonyRewardListener rewardListener = AdColony.sRewardListener;
            if (rewardListener != null) {
                rewardListener.onReward(new AdColonyReward(mZoneId));
            }
            mListener.onClosed(this);
        });
        return true;
    }

    public void destroy() {
        mExpired = true;
    }
}
