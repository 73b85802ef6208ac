/*
 * Adapts an AdColony interstitial to `CustomInterstitial`. The constructor reads the zone id,
 * initializes the AdColony helper and builds one listener that every request reuses. `loadAd`
 * requests an ad only once the helper reports it is initialized. `onRequestFilled` stores the ad
 * and reports it loaded; later callbacks are accepted only for that stored instance, and no-fill
 * callbacks only for this zone. `isReady` also rejects expired ads, and `show` and `destroy` act
 * on the stored ad.
 */
package com.tornerel.ads.mediation.interstitial;

import android.content.Context;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.custom.CustomInterstitial;
import com.tornerel.ads.mediation.helper.AdColonyHelper;

public class AdColonyInterstitial extends CustomInterstitial {

    /**
     * Holds the latest filled ad; each `onRequestFilled` replaces it.
     */
    private com.adcolony.sdk.AdColonyInterstitial mInterstitial;
    private String mZoneId;
    private AdColonyInterstitialListener mListener;

    public AdColonyInterstitial(Context context, ILineItem lineItem) {
        super(context, lineItem);
        mZoneId = AdColonyHelper.getZoneId(lineItem.getServerExtras());
        AdColonyHelper.init(context, lineItem.getServerExtras());
        // One listener instance serves every `loadAd` call on this adapter.
        mListener = new AdColonyInterstitialListener() {

            @Override
            public void onRequestFilled(com.adcolony.sdk.AdColonyInterstitial ad) {
                LogUtil.d(TAG, "onRequestFilled");
                // Stored before `onAdLoaded` is reported, so `isReady` is already true when the
                // listener is notified.
                mInterstitial = ad;
                getAdListener().onAdLoaded();
            }

            @Override
            public void onOpened(com.adcolony.sdk.AdColonyInterstitial ad) {
                // Identity check: callbacks for any other ad object are dropped.
                if (mInterstitial == ad) {
                    LogUtil.d(TAG, "onOpened");
                    getAdListener().onAdShown();
                }
            }

            @Override
            public void onLeftApplication(com.adcolony.sdk.AdColonyInterstitial ad) {
                if (mInterstitial == ad) {
                    LogUtil.d(TAG, "onLeftApplication");
                }
            }

            @Override
            public void onClicked(com.adcolony.sdk.AdColonyInterstitial ad) {
                if (mInterstitial == ad) {
                    LogUtil.d(TAG, "onClicked");
                    getAdListener().onAdClicked();
                }
            }

            @Override
            public void onClosed(com.adcolony.sdk.AdColonyInterstitial ad) {
                if (mInterstitial == ad) {
                    LogUtil.d(TAG, "onClosed");
                    getAdListener().onAdClosed();
                }
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                // No ad object exists on a failed request, so the zone id is used to filter
                // instead. A null zone, or a null `mZoneId`, means nothing is reported.
                if (zone == null) return;
                String zoneID = zone.getZoneID();
                if (zoneID != null && zoneID.equals(mZoneId)) {
                    LogUtil.d(TAG, "onRequestNotFilled");
                    getAdListener().onAdFailedToLoad(AdError.NO_FILL().appendError("onRequestNotFilled"));
                }
            }

            @Override
            public void onExpiring(com.adcolony.sdk.AdColonyInterstitial ad) {
                if (mInterstitial == ad) {
                    LogUtil.d(TAG, "onExpiring");
                }
            }
        };
    }

    @Override
    protected boolean isReady() {
        // A stored but expired ad counts as not ready.
        return mInterstitial != null && !mInterstitial.isExpired();
    }

    @Override
    protected void loadAd() {
        // Without init, the load fails at once with `INVALID_REQUEST` "AdColony Not Init" instead
        // of calling AdColony.
        if (AdColonyHelper.hasInit()) {
            AdColony.requestInterstitial(mZoneId, mListener);
        } else {
            getAdListener().onAdFailedToLoad(AdError.INVALID_REQUEST().appendError("AdColony Not Init"));
        }
    }

    @Override
    protected void show() {
        // Relies on `isReady()` having been true; `mInterstitial` is set only by
        // `onRequestFilled`.
        mInterstitial.show();
    }

    @Override
    protected void destroy() {
        // Null when no request was ever filled.
        if (mInterstitial != null) {
            mInterstitial.destroy();
        }
    }
}
