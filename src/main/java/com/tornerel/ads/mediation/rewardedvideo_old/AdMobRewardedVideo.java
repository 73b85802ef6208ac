/*
 * Loads a rewarded video into the Google rewarded-video object that all instances share, using the
 * ad unit id from the line item's server extras and the helper's standard ad request. The shared
 * sCanLoad flag admits one load at a time across every instance.
 */
package com.tornerel.ads.mediation.rewardedvideo_old;

import android.content.Context;

import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.mediation.helper.GoogleAdHelper;

public class AdMobRewardedVideo extends BaseGoogleRewardedVideo {

    public AdMobRewardedVideo(Context context, ILineItem lineItem) {
        super(context, lineItem);
    }

    @Override
    protected void loadAd() {
        if (sCanLoad) {
            // The flag is cleared before loading. Only the base listener's close or load-failure
            // callbacks set it back, so a successful load keeps the flag cleared until the ad
            // closes.
            sCanLoad = false;
            sRewardedVideoAd.setRewardedVideoAdListener(mAdListener);
            sRewardedVideoAd.loadAd(GoogleAdHelper.getAdUnitId(mLineItem.getServerExtras()),
                    GoogleAdHelper.getAdRequest());
        } else {
            // A pending load or an unclosed ad fails at once here, without reaching Google.
            getAdListener().onAdFailedToLoad(AdError.INTERNAL_ERROR().appendError("AdMob RewardedVideo Is Singleton And IsLoading"));
        }
    }
}
