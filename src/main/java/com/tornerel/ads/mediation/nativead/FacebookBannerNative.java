/*
 * Loads and renders a Facebook native banner ad, optionally through header bidding. The
 * constructor prepares the Facebook SDK and, for header-bidding line items, the bidding kit.
 * headerBidding stores a successful bid in mBidResponse; loadAd then loads that bid's payload on
 * the bid's placement, or, with no stored bid, the placement id from the server extras. SDK
 * callbacks are forwarded to the host listener, and each logged impression also sends a win notice
 * for the stored bid. getAdView and getNativeData read mNativeBannerAd, so loadAd must have run
 * first; isReady tells when the ad can be shown.
 */
package com.tornerel.ads.mediation.nativead;

import android.content.Context;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.tornerel.ads.core.api.ad.feedlist.FeedType;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.listener.AdListener;
import com.tornerel.ads.core.api.listener.HeaderBiddingListener;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.tracker.contentinfo.NativeData;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.custom.base.BaseNative;
import com.tornerel.ads.mediation.helper.FacebookBidHelper;
import com.tornerel.ads.mediation.helper.FacebookHelper;

public class FacebookBannerNative extends BaseNative {
    private Context mContext;
    private ILineItem mLineItem;
    private NativeBannerAd mNativeBannerAd;
    /**
     * Stays null unless headerBidding succeeds; whether it is set decides which load path loadAd
     * takes.
     */
    private FacebookBidHelper.BidResponse mBidResponse;

    public FacebookBannerNative(Context context, ILineItem lineItem,
                          AdListener adListener,
                          HeaderBiddingListener headerBiddingListener) {
        super(context, lineItem, adListener, headerBiddingListener);
        this.mContext = context;
        this.mLineItem = lineItem;
        FacebookHelper.init(mContext);
        // The bidding kit is initialised only for line items that take part in header bidding.
        if (mLineItem.isHeaderBidding()) {
            FacebookBidHelper.init(context);
        }
    }

    /**
     * Only a successful bid is stored, through the callback below, and it is used only if it
     * arrives before loadAd runs.
     */
    public void headerBidding() {
        FacebookBidHelper.doHeaderBidding(mContext, mLineItem,
                FacebookAdBidFormat.NATIVE_BANNER,
                getHeaderBiddingListener(),
                new FacebookBidHelper.BidSuccessCallback() {
                    @Override
                    public void onSuccess(FacebookBidHelper.BidResponse response) {
                        mBidResponse = response;
                    }
                });
    }

    public void loadAd() {

        // A new listener is built for each load; it forwards load, error, click and impression
        // events to the host listener.
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                LogUtil.d(TAG, "onMediaDownloaded");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                getAdListener().onAdFailedToLoad(FacebookHelper.getAdError(adError));
            }

            @Override
            public void onAdLoaded(Ad ad) {
                getAdListener().onAdLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                getAdListener().onAdClicked();
            }

            // The impression reaches the host before the win notice; without header bidding,
            // mBidResponse is null and is passed on as it is.
            @Override
            public void onLoggingImpression(Ad ad) {
                getAdListener().onAdShown();

                // bid win notice
                FacebookBidHelper.notifyWin(mBidResponse);
            }
        };

        // Bid path: both the placement id and the payload come from the winning bid. Both paths
        // ask the SDK to cache all media.
        if (mBidResponse != null) {
            mNativeBannerAd = new NativeBannerAd(mContext, mBidResponse.getBid().getPlacementId());
            mNativeBannerAd.loadAd(mNativeBannerAd.buildLoadAdConfig()
                    .withBid(mBidResponse.getBid().getPayload())
                    .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
                    .withAdListener(nativeAdListener)
                    .build());
        } else {
            // Without a bid, the placement id comes from the line item's server extras.
            mNativeBannerAd = new NativeBannerAd(mContext, FacebookHelper.getPlacementId(mLineItem.getServerExtras()));
            mNativeBannerAd.loadAd(mNativeBannerAd.buildLoadAdConfig()
                    .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
                    .withAdListener(nativeAdListener)
                    .build());
        }
    }

    @Override
    public boolean isReady() {
        // Not ready before loadAd has created the ad, nor while its load is under way.
        return mNativeBannerAd != null && mNativeBannerAd.isAdLoaded()
                && !mNativeBannerAd.isAdInvalidated();
    }

    @Override
    public FeedType getFeedType() {
        // No feed type is derived from the banner ad.
        return FeedType.UNKNOWN;
    }

    @Override
    public NativeData getNativeData() {
        NativeData nativeData = new NativeData();
        // FacebookHelper copies the ad's content into a fresh NativeData on every call.
        FacebookHelper.fillAdContentInfo(nativeData, mNativeBannerAd);
        return nativeData;
    }

    @Override
    public View getAdView(NativeAdLayout customAdLayout) {
        Context context = customAdLayout.getRootLayout().getContext();
        // The host's root layout is placed inside Facebook's own NativeAdLayout; the AdOptionsView
        // below is tied to that layout, and it is what this method returns.
        com.facebook.ads.NativeAdLayout nativeAdLayout = new com.facebook.ads.NativeAdLayout(context);
        nativeAdLayout.addView(customAdLayout.getRootLayout());

        customAdLayout.setTitle(mNativeBannerAd.getAdHeadline());
        customAdLayout.setBody(mNativeBannerAd.getAdBodyText());
        // The advertiser slot gets the SDK's sponsored label, and further down the store slot gets
        // the social context text.
        customAdLayout.setAdvertiser(mNativeBannerAd.getSponsoredTranslation());
        customAdLayout.setCallToAction(mNativeBannerAd.getAdCallToAction());

        MediaView iconView = null;
        // The icon MediaView exists only when the layout has an icon slot; otherwise null is
        // passed to registerViewForInteraction.
        if (customAdLayout.hasIconLayout()) {
            iconView = new MediaView(context);
            customAdLayout.setIconView(iconView);
        }
        if (customAdLayout.hasAdChoicesLayout()) {
            AdOptionsView adOptionsView = new AdOptionsView(context, mNativeBannerAd, nativeAdLayout);
            customAdLayout.setAdChoicesView(adOptionsView);
        }
        NativeAdBase.Rating rating = mNativeBannerAd.getAdStarRating();
        // A missing rating leaves the rating view unset.
        if (rating != null) {
            customAdLayout.setRating(rating.getValue());
        }
        customAdLayout.setStore(mNativeBannerAd.getAdSocialContext());


        // Registers the root layout, the icon view and the layout's interactive views, so the SDK
        // handles clicks and impressions on them.
        mNativeBannerAd.registerViewForInteraction(customAdLayout.getRootLayout(), iconView,
                customAdLayout.getInteractiveViewList());
        return nativeAdLayout;
    }


    @Override
    public void destroy() {
        if (mNativeBannerAd != null) {
            mNativeBannerAd.destroy();
        }
    }

}
