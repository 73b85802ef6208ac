/*
 * Adapts an AppLovin interstitial to `CustomInterstitial`. The constructor reads the zone id,
 * initializes the AppLovin helper and creates one display dialog whose display and click listeners
 * report shown, closed and clicked. `loadAd` first checks for the SDK key meta-data, then pushes
 * consent and loads either by zone or by interstitial size. The received ad is kept in `mLoadedAd`
 * and later passed to `showAndRender`.
 */
package com.tornerel.ads.mediation.interstitial;

import android.content.Context;
import android.text.TextUtils;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.custom.CustomInterstitial;
import com.tornerel.ads.mediation.helper.AppLovinHelper;

public class AppLovinInterstitial extends CustomInterstitial {

    /**
     * Kept for `loadAd`, which needs it for the meta-data check, consent and the SDK instance.
     */
    private Context mContext;
    private String mZoneId;
    private AppLovinInterstitialAdDialog mInterstitialAd;
    /**
     * Set by `adReceived` and replaced on each successful load; `show` renders whatever it holds.
     */
    private AppLovinAd mLoadedAd;

    public AppLovinInterstitial(Context context, ILineItem lineItem) {
        super(context, lineItem);
        mContext = context;
        mZoneId = AppLovinHelper.getZoneId(lineItem.getServerExtras());
        AppLovinHelper.init(context);
        mInterstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(context), context);
        // `adDisplayed` maps to shown and `adHidden` maps to closed.
        mInterstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd ad) {
                getAdListener().onAdShown();
            }

            @Override
            public void adHidden(AppLovinAd ad) {
                getAdListener().onAdClosed();
            }
        });
        mInterstitialAd.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd ad) {
                getAdListener().onAdClicked();
            }
        });
        // Video playback events are only logged; `percentViewed` and `fullyWatched` are not used.
        mInterstitialAd.setAdVideoPlaybackListener(new AppLovinAdVideoPlaybackListener() {
            @Override
            public void videoPlaybackBegan(AppLovinAd ad) {
                LogUtil.d(TAG, "videoPlaybackBegan");
            }

            @Override
            public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
                LogUtil.d(TAG, "videoPlaybackEnded");
            }
        });
    }

    @Override
    protected void loadAd() {
        // Without the manifest key, the load fails with `INVALID_REQUEST` before any SDK request
        // is made.
        if (!AppLovinHelper.hasAppLovinKeyMetaData(mContext)) {
            getAdListener().onAdFailedToLoad(AdError.INVALID_REQUEST().appendError("meta-data [applovin.sdk.key] Not Set In AndroidManifest.xml"));
            return;
        }
        // Consent is pushed before every load, so the current flag applies to each request.
        AppLovinHelper.setGdprConsent(mContext);
        AppLovinAdLoadListener listener = new AppLovinAdLoadListener() {

            @Override
            public void adReceived(AppLovinAd ad) {
                mLoadedAd = ad;
                getAdListener().onAdLoaded();
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                // AppLovin's integer code is converted by `AppLovinHelper.getAdError`.
                getAdListener().onAdFailedToLoad(AppLovinHelper.getAdError(errorCode));
            }
        };
        // A null or empty zone falls back to the next generic interstitial-size ad; otherwise the
        // configured zone is requested.
        if (TextUtils.isEmpty(mZoneId)) {
            AppLovinSdk.getInstance(mContext).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, listener);
        } else {
            AppLovinSdk.getInstance(mContext).getAdService().loadNextAdForZoneId(mZoneId, listener);
        }
    }

    @Override
    protected void show() {
        // Relies on a prior `adReceived`; `mLoadedAd` is null until then.
        mInterstitialAd.showAndRender(mLoadedAd);
    }

    /**
     * Nothing is released; the dialog and the last ad stay referenced by this object.
     */
    @Override
    protected void destroy() {

    }
}
