// A stand-in for Unity Ads' ShowAdPlacementContent, used by rewardedvideo/UnityRewardedVideo, not
// the vendor SDK.
package com.unity3d.services.monetization.placementcontent.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.ads.UnityAds;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

/**
 * A ready ad. show() posts onAdStarted then onAdFinished(COMPLETED) for its placement id
 * (SKIPPED for a placement id starting with "skip"); with no Activity it posts only
 * onAdFinished(ERROR).
 */
public class ShowAdPlacementContent extends PlacementContent {

    public ShowAdPlacementContent(String placementId) {
        super(placementId, "SHOW_AD");
    }

    public void show(final Activity activity, final IShowAdListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity == null) {
                    listener.onAdFinished(mPlacementId, UnityAds.FinishState.ERROR);
                    return;
                }
                listener.onAdStarted(mPlacementId);
                listener.onAdFinished(mPlacementId, mPlacementId.startsWith("skip")
                        ? UnityAds.FinishState.SKIPPED : UnityAds.FinishState.COMPLETED);
            }
        });
    }
}
