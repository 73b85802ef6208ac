/*
 * Loads and shows a Google `InterstitialAd` for the line item's ad unit, relaying its events
 * through the shared listener from `BaseGoogleInterstitial`.
 */
package com.tornerel.ads.mediation.interstitial;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.mediation.helper.GoogleAdHelper;

public class AdMobInterstitial extends BaseGoogleInterstitial {

    private InterstitialAd mInterstitialAd;

    public AdMobInterstitial(Context context, ILineItem lineItem) {
        super(context, lineItem);
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(GoogleAdHelper.getAdUnitId(lineItem.getServerExtras()));
        // Attached in the constructor, so the first load's events are already relayed.
        mInterstitialAd.setAdListener(mAdListener);
    }

    @Override
    protected void loadAd() {
        // Each load builds its request from `GoogleAdHelper.getAdRequest()`.
        mInterstitialAd.loadAd(GoogleAdHelper.getAdRequest());
    }

    @Override
    protected void show() {
        mInterstitialAd.show();
    }

}
