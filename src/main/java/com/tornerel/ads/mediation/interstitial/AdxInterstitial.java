/*
 * Loads and shows a Google `PublisherInterstitialAd` for the line item's ad unit, using a
 * publisher request and the shared listener from `BaseGoogleInterstitial`.
 */
package com.tornerel.ads.mediation.interstitial;

import android.content.Context;

import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.mediation.helper.GoogleAdHelper;

public class AdxInterstitial extends BaseGoogleInterstitial {

    private PublisherInterstitialAd mInterstitialAd;

    public AdxInterstitial(Context context, ILineItem lineItem) {
        super(context, lineItem);
        mInterstitialAd = new PublisherInterstitialAd(context);
        mInterstitialAd.setAdUnitId(GoogleAdHelper.getAdUnitId(lineItem.getServerExtras()));
        // The ad unit and listener are set here, so `loadAd` only needs to pass a request.
        mInterstitialAd.setAdListener(mAdListener);
    }

    @Override
    protected void loadAd() {
        // Uses the publisher request variant rather than `getAdRequest()`.
        mInterstitialAd.loadAd(GoogleAdHelper.getPublisherAdRequest());
    }

    @Override
    protected void show() {
        mInterstitialAd.show();
    }

}
