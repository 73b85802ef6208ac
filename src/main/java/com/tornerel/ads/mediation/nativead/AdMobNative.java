/*
 * Requests a native ad through the AdLoader that BaseGoogleNative builds, passing
 * GoogleAdHelper.getAdRequest(); loading, view binding and cleanup all stay in the base class.
 */
package com.tornerel.ads.mediation.nativead;

import android.content.Context;

import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.mediation.helper.GoogleAdHelper;

public class AdMobNative extends BaseGoogleNative {

    public AdMobNative(Context context, ILineItem lineItem) {
        super(context, lineItem);
    }

    protected void loadAd() {
        mAdLoader.loadAd(GoogleAdHelper.getAdRequest());
    }

}
