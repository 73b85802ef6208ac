/*
 * Works like the AdMob variant, except that the shared AdLoader is given
 * GoogleAdHelper.getPublisherAdRequest(); everything else comes from BaseGoogleNative.
 */
package com.tornerel.ads.mediation.nativead;

import android.content.Context;

import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.mediation.helper.GoogleAdHelper;

public class AdxNative extends BaseGoogleNative {

    public AdxNative(Context context, ILineItem lineItem) {
        super(context, lineItem);
    }

    protected void loadAd() {
        mAdLoader.loadAd(GoogleAdHelper.getPublisherAdRequest());
    }

}
