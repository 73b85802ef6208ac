/*
 * Ad Exchange variant of the Google rewarded video: it uses the same base class, but loadAd sends
 * the publisher ad request from GoogleAdHelper instead of the standard one.
 */
package com.tornerel.ads.mediation.rewardedvideo;

import android.content.Context;

import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.mediation.helper.GoogleAdHelper;

public class AdxRewardedVideo extends BaseGoogleRewardedVideo {

    public AdxRewardedVideo(Context context, ILineItem lineItem) {
        super(context, lineItem);
    }

    @Override
    protected void loadAd() {
        mRewardedAd.loadAd(GoogleAdHelper.getPublisherAdRequest(), mLoadCallback);
    }

}
