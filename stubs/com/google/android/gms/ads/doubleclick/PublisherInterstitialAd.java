// Stand-in for Google Mobile Ads' PublisherInterstitialAd, used by
// mediation/interstitial/AdxInterstitial; not the vendor SDK.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

/**
 * An InterstitialAd loaded with a PublisherAdRequest.
 */
public class PublisherInterstitialAd extends InterstitialAd {

    public PublisherInterstitialAd(Context context) {
        super(context);
    }

    public void loadAd(PublisherAdRequest request) {
        load(request != null);
    }
}
