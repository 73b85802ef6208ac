/*
 * Loads one AppLovin native ad and renders it into the host's NativeAdLayout. The constructor
 * initialises the SDK helper and builds a single load listener. loadAd checks the manifest key,
 * applies GDPR consent and asks the native ad service for the next ad. The listener stores the
 * first result in mNativeAd, reports it loaded, then starts precaching its resources. getAdView
 * reads mNativeAd, so it can only run after a successful load; it fills the layout, adds an
 * autoplaying carousel media view when the layout has a media slot, and routes impressions and
 * clicks through an InteractionChecker to both the AppLovin ad and the host listener.
 */
package com.tornerel.ads.mediation.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;
import com.applovin.nativeAds.AppLovinNativeAdPrecacheListener;
import com.applovin.sdk.AppLovinPostbackListener;
import com.applovin.sdk.AppLovinSdk;
import com.tornerel.ads.core.api.ad.interaction.InteractionChecker;
import com.tornerel.ads.core.api.ad.interaction.SimpleImpressionListener;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.custom.CustomNative;
import com.tornerel.ads.mediation.helper.AppLovinHelper;
import com.tornerel.ads.mediation.nativead.mediaview.InlineCarouselCardMediaView;
import com.tornerel.ads.mediation.nativead.mediaview.InlineCarouselCardState;

import java.util.List;

public class AppLovinNative extends CustomNative {
    private Context mContext;
    /**
     * Created once in the constructor and reused for every loadAd call, so each load's result
     * lands in the same mNativeAd field.
     */
    private AppLovinNativeAdLoadListener mListener;
    private AppLovinNativeAd mNativeAd;

    public AppLovinNative(Context context, ILineItem lineItem) {
        super(context, lineItem);
        this.mContext = context;

        AppLovinHelper.init(mContext);

        mListener = new AppLovinNativeAdLoadListener() {

            @Override
            public void onNativeAdsLoaded(List<AppLovinNativeAd> resultList) {
                // A null or empty result is reported as an internal error rather than as no fill.
                if (resultList == null || resultList.isEmpty()) {
                    AdError adError = AdError.INTERNAL_ERROR().appendError("onNativeAdsLoaded But resultList is Null Or Empty");
                    getAdListener().onAdFailedToLoad(adError);
                } else {
                    LogUtil.d(TAG, "onNativeAdsLoaded Size: " + resultList.size());
                    // Only the first ad is kept; any further ads in the list are dropped.
                    mNativeAd = resultList.get(0);
                    getAdListener().onAdLoaded();

                    // Precaching starts after onAdLoaded has already been reported, so the host
                    // may render before images or video are cached; the precache outcome is only
                    // logged.
                    preCache(mNativeAd);
                }
            }

            @Override
            public void onNativeAdsFailedToLoad(int errorCode) {
                LogUtil.d(TAG, "onNativeAdsFailedToLoad, errorCode is " + errorCode);
                getAdListener().onAdFailedToLoad(AppLovinHelper.getAdError(errorCode));
            }
        };

    }

    @Override
    protected void loadAd() {
        // Without the applovin.sdk.key meta-data the request fails at once with INVALID_REQUEST,
        // and the SDK is never asked for an ad.
        if (!AppLovinHelper.hasAppLovinKeyMetaData(mContext)) {
            getAdListener().onAdFailedToLoad(AdError.INVALID_REQUEST()
                    .appendError("meta-data [applovin.sdk.key] Not Set In AndroidManifest.xml"));
            return;
        }

        // Consent is applied before every request, so a change to it takes effect on the next
        // load.
        AppLovinHelper.setGdprConsent(mContext);

        AppLovinSdk.getInstance(mContext).getNativeAdService().loadNextAd(mListener);

    }

    @Override
    protected void destroy() {

    }

    private void preCache(AppLovinNativeAd nativeAd) {
        AppLovinNativeAdPrecacheListener precacheListener = new AppLovinNativeAdPrecacheListener() {
            @Override
            public void onNativeAdImagesPrecached(AppLovinNativeAd nativeAd) {
                LogUtil.d(TAG, "Native ad precached images");
            }

            @Override
            public void onNativeAdVideoPreceached(AppLovinNativeAd nativeAd) {
                LogUtil.d(TAG, "Native ad done precaching");
            }

            @Override
            public void onNativeAdImagePrecachingFailed(AppLovinNativeAd nativeAd, int errorCode) {
                LogUtil.d(TAG, "Native ad failed to precache images with error code " + errorCode);
            }

            @Override
            public void onNativeAdVideoPrecachingFailed(AppLovinNativeAd nativeAd, int errorCode) {
                LogUtil.d(TAG, "Native ad failed to precache videos with error code " + errorCode);
            }
        };
        AppLovinSdk.getInstance(mContext).getNativeAdService().precacheResources(nativeAd, precacheListener);
    }

    /**
     * Relies on mNativeAd having been set by a successful onNativeAdsLoaded; called before that,
     * the first getter dereferences null.
     */
    @Override
    protected View getAdView(NativeAdLayout nativeAdLayout) {
        nativeAdLayout.setTitle(mNativeAd.getTitle());
        nativeAdLayout.setSubTitle(mNativeAd.getCaptionText());
        nativeAdLayout.setBody(mNativeAd.getDescriptionText());
        nativeAdLayout.setCallToAction(mNativeAd.getCtaText());
        nativeAdLayout.setIcon(mNativeAd.getIconUrl());
        if (nativeAdLayout.hasMediaViewLayout()) {
            nativeAdLayout.setMediaView(getMediaView());
        }
        nativeAdLayout.setRating(mNativeAd.getStarRating());

        // Event
        InteractionChecker interactionChecker = new InteractionChecker(nativeAdLayout.getRootLayout().getContext());

        // When the checker decides the root layout has been shown, the impression goes to AppLovin
        // first and then to the host listener; the postback result is not acted on.
        interactionChecker.checkImpression(nativeAdLayout.getRootLayout(), new SimpleImpressionListener() {
            @Override
            public void onImpression() {
                mNativeAd.trackImpression(new AppLovinPostbackListener() {
                    @Override
                    public void onPostbackSuccess(String url) {
                    }

                    @Override
                    public void onPostbackFailure(String url, int errorCode) {
                    }
                });
                getAdListener().onAdShown();
            }
        });

        // A click on any interactive view opens the ad's click target with the constructor context
        // rather than the clicked view's, then reports the click to the host.
        interactionChecker.checkClick(nativeAdLayout.getInteractiveViewList(), new View.OnClickListener() {
            public void onClick(View view) {
                mNativeAd.launchClickTarget(mContext);
                getAdListener().onAdClicked();
            }
        });

        return nativeAdLayout.getRootLayout();
    }

    /**
     * The setters supply the ad, a fresh card state, the SDK and a main-thread handler before
     * setUpView builds the view from them; autoplay starts only after that setup.
     */
    private View getMediaView() {
        InlineCarouselCardMediaView mediaView = new InlineCarouselCardMediaView(mContext);
        mediaView.setAd(mNativeAd);
        mediaView.setCardState(new InlineCarouselCardState());
        mediaView.setSdk(AppLovinSdk.getInstance(mContext));
        mediaView.setUiHandler(new Handler(Looper.getMainLooper()));
        mediaView.setUpView();

        // "Autoplay" Video
        mediaView.autoplayVideo();
        return mediaView;
    }

}
