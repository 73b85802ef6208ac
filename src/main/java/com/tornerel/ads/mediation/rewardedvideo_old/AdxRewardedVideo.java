/*
 * Same flow as the AdMob variant, but it builds the request with the helper's publisher ad
 * request. It uses the same static ad object and sCanLoad flag, so a load from either class blocks
 * the other.
 */
package com.tornerel.ads.mediation.rewardedvideo_old;

import android.content.Context;

import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.mediation.helper.GoogleAdHelper;

public class AdxRewardedVideo extends BaseGoogleRewardedVideo {

    public AdxRewardedVideo(Context context, ILineItem lineItem) {
        super(context, lineItem);
    }

    protected void loadAd() {
        if (sCanLoad) {
            // Cleared here and set again by the shared listener on close or load failure.
            sCanLoad = false;
            sRewardedVideoAd.setRewardedVideoAdListener(mAdListener);
            sRewardedVideoAd.loadAd(GoogleAdHelper.getAdUnitId(mLineItem.getServerExtras())
                    , GoogleAdHelper.getPublisherAdRequest());
        } else {
            // A load rejected while another is pending is reported as an internal error and
            // nothing is loaded.
            getAdListener().onAdFailedToLoad(AdError.INTERNAL_ERROR().appendError("AdMob RewardedVideo Is Singleton And IsLoading"));
        }
    }
}
