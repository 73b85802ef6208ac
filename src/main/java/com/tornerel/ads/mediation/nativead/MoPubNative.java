/*
 * Wraps a MoPub native request behind the CustomNative contract. The constructor creates the
 * request object with a network listener and registers a video and a static renderer. loadAd
 * refreshes consent, then requests at once if the MoPub SDK is initialized, or defers the request
 * until an init listener fires. A successful load stores the NativeAd, which getFeedType,
 * getNativeData and getAdView all read, so they rely on onNativeLoad having run. Impression and
 * click reporting is attached only when getAdView is called.
 */
package com.tornerel.ads.mediation.nativead;

import android.content.Context;
import android.view.View;

import com.mopub.common.MoPub;
import com.mopub.common.SdkInitializationListener;
import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.MoPubVideoNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;
import com.tornerel.ads.core.api.ad.feedlist.FeedType;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.tracker.contentinfo.NativeData;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.custom.CustomNative;
import com.tornerel.ads.mediation.helper.MoPubHelper;

import java.util.EnumSet;

public class MoPubNative extends CustomNative {
    /**
     * Request object created once in the constructor; every loadAd reuses it and destroy releases
     * it.
     */
    private com.mopub.nativeads.MoPubNative mMoPubNative;
    /**
     * Null until onNativeLoad delivers an ad; later loads overwrite it.
     */
    private NativeAd mNativeAd;

    public MoPubNative(Context context, ILineItem lineItem) {
        super(context, lineItem);
        MoPubHelper.init(context, lineItem.getServerExtras());
        mMoPubNative =
                new com.mopub.nativeads.MoPubNative(context, MoPubHelper.getAdUnitId(lineItem.getServerExtras())
                        , new com.mopub.nativeads.MoPubNative.MoPubNativeNetworkListener() {
                    @Override
                    public void onNativeLoad(NativeAd nativeAd) {
                        // The ad is stored before onAdLoaded is signalled, so listeners reacting
                        // to the load can already read it.
                        mNativeAd = nativeAd;
                        getAdListener().onAdLoaded();
                    }

                    @Override
                    public void onNativeFail(NativeErrorCode errorCode) {
                        getAdListener().onAdFailedToLoad(MoPubHelper.getAdError(errorCode));
                    }
                });
        registerAdRenderer();
    }

    private void registerAdRenderer() {
        // Both binders are built with layout id 0 and no view ids; actual view filling goes
        // through MoPubHelper.fillNativeAdLayout in getAdView.
        MediaViewBinder mediaViewBinder = new MediaViewBinder.Builder(0).build();
        MoPubVideoNativeAdRenderer videoAdRender = new MoPubVideoNativeAdRenderer(mediaViewBinder);
        ViewBinder viewBinder = new ViewBinder.Builder(0).build();
        MoPubStaticNativeAdRenderer staticAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
        // The video renderer is registered before the static one, and both are registered once, in
        // the constructor.
        mMoPubNative.registerAdRenderer(videoAdRender);
        mMoPubNative.registerAdRenderer(staticAdRenderer);
    }

    @Override
    protected void loadAd() {
        // Consent is pushed before every request, including the deferred one, so the state seen by
        // the SDK is current.
        MoPubHelper.updateConsent();
        if (MoPub.isSdkInitialized()) {
            loadAdImpl();
        } else {
            LogUtil.d(TAG, "Wait MoPub Init");
            // When the SDK is not yet initialized, the request waits for the init listener instead
            // of being dropped.
            MoPubHelper.registerInitListener(new SdkInitializationListener() {
                @Override
                public void onInitializationFinished() {
                    loadAdImpl();
                }
            });
        }
    }

    private void loadAdImpl() {
        // Six assets are requested: title, text, call-to-action text, main image, icon image and
        // star rating.
        EnumSet<RequestParameters.NativeAdAsset> desiredAssets =
                EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                        RequestParameters.NativeAdAsset.TEXT,
                        RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                        RequestParameters.NativeAdAsset.MAIN_IMAGE,
                        RequestParameters.NativeAdAsset.ICON_IMAGE,
                        RequestParameters.NativeAdAsset.STAR_RATING);
        RequestParameters requestParameters =
                new RequestParameters.Builder().desiredAssets(desiredAssets).build();
        mMoPubNative.makeRequest(requestParameters);
    }

    @Override
    protected FeedType getFeedType() {
        // Delegates to the helper with the stored ad, which is still null if no load has
        // succeeded.
        return MoPubHelper.getFeedType(mNativeAd);
    }

    @Override
    protected NativeData getNativeData() {
        NativeData nativeData = new NativeData();
        MoPubHelper.fillAdContentInfo(nativeData, mNativeAd);
        return nativeData;
    }

    @Override
    protected View getAdView(NativeAdLayout nativeAdLayout) {
        // The event listener is installed on each getAdView call, replacing any earlier one, so
        // shown and click events are only reported once a view has been requested.
        mNativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
            @Override
            public void onImpression(View view) {
                getAdListener().onAdShown();
            }

            @Override
            public void onClick(View view) {
                getAdListener().onAdClicked();
            }
        });
        // The helper binds the stored ad into the caller's layout and returns the view.
        return MoPubHelper.fillNativeAdLayout(mNativeAd, nativeAdLayout);
    }

    @Override
    protected void destroy() {
        // The request object and the loaded NativeAd, if any, are destroyed.
        mMoPubNative.destroy();
        if (mNativeAd != null) {
            mNativeAd.destroy();
        }
    }

}
