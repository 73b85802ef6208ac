/*
 * Loads the shared Google rewarded ad with the standard ad request from GoogleAdHelper; creation,
 * callbacks, readiness and showing all come from BaseGoogleRewardedVideo.
 */
package com.tornerel.ads.mediation.rewardedvideo;

import android.content.Context;

import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.mediation.helper.GoogleAdHelper;

public class AdMobRewardedVideo extends BaseGoogleRewardedVideo {

    public AdMobRewardedVideo(Context context, ILineItem lineItem) {
        super(context, lineItem);
    }

    @Override
    protected void loadAd() {
        mRewardedAd.loadAd(GoogleAdHelper.getAdRequest(), mLoadCallback);
    }

}
