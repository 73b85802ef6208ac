/*
 * Runs an AdMob interstitial as a splash ad. The constructor initialises the Google helper, sets
 * the line item's ad unit id and maps AdMob's callbacks onto the SDK listener, with the ad opening
 * reported as shown. loadAd sends the helper's shared ad request, and getAdView displays the
 * loaded interstitial instead of handing back a view.
 */
package com.tornerel.ads.mediation.splash;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.custom.CustomSplash;
import com.tornerel.ads.mediation.helper.GoogleAdHelper;

/**
 * An AdMob interstitial shown over the screen as the splash; it has no view of its own, so
 * getAdView shows it and returns null.
 */
public class AdMobSplash extends CustomSplash {

    private InterstitialAd mInterstitialAd;

    public AdMobSplash(Context context, ILineItem lineItem) {
        super(context, lineItem);
        GoogleAdHelper.init(context, lineItem.getServerExtras());
        mInterstitialAd = new InterstitialAd(context);
        // The ad unit id is set here, before any loadAd, since the interstitial's request uses it.
        mInterstitialAd.setAdUnitId(GoogleAdHelper.getAdUnitId(lineItem.getServerExtras()));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                getAdListener().onAdLoaded();
            }

            @Override
            public void onAdClicked() {
                getAdListener().onAdClicked();
            }

            @Override
            public void onAdOpened() {
                // The interstitial opening is what this adapter reports as shown.
                getAdListener().onAdShown();
            }

            @Override
            public void onAdClosed() {
                getAdListener().onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                getAdListener().onAdFailedToLoad(GoogleAdHelper.getAdError(errorCode));
            }
        });
    }

    @Override
    protected void loadAd() {
        mInterstitialAd.loadAd(GoogleAdHelper.getAdRequest());
    }

    @Override
    protected View getAdView() {
        // Asking for the view is what shows the ad; the caller gets null and the interstitial
        // covers the screen itself.
        mInterstitialAd.show();
        return null;
    }

    @Override
    protected void destroy() {
    }
}
