/*
 * Adapts an Audience Network native ad to the BaseNative contract. The constructor initializes the
 * helpers, and an optional headerBidding call stores a bid response. loadAd then requests the ad
 * either from that bid's placement and payload or from the placement id in the server extras, and
 * forwards SDK callbacks to the AdListener. The resulting NativeAd is the shared state read by
 * isReady, getNativeData, getAdView and destroy. The bid path is used only if the bid success
 * callback has already run when loadAd is called.
 */
package com.tornerel.ads.mediation.nativead;

import android.content.Context;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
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

public class FacebookNormalNative extends BaseNative {

    private Context mContext;
    private ILineItem mLineItem;
    private NativeAd mNativeAd;
    /**
     * Set only by the header bidding success callback. Null makes loadAd use the server-extras
     * placement, and this value is what gets reported to notifyWin on impression.
     */
    private FacebookBidHelper.BidResponse mBidResponse;

    public FacebookNormalNative(Context context, ILineItem lineItem,
                                AdListener adListener,
                                HeaderBiddingListener headerBiddingListener) {
        super(context, lineItem, adListener, headerBiddingListener);
        this.mContext = context;
        this.mLineItem = lineItem;
        // The plain helper is set up for every line item, but the bidding helper only for
        // header-bidding ones.
        FacebookHelper.init(context);
        if (mLineItem.isHeaderBidding()) {
            FacebookBidHelper.init(context);
        }
    }

    @Override
    public void headerBidding() {
        // The result arrives asynchronously. The header bidding listener is handed to the helper,
        // while only a successful response is kept here for the next loadAd.
        FacebookBidHelper.doHeaderBidding(mContext, mLineItem
                , FacebookAdBidFormat.NATIVE
                , getHeaderBiddingListener()
                , new FacebookBidHelper.BidSuccessCallback() {
                    @Override
                    public void onSuccess(FacebookBidHelper.BidResponse bidResponse) {
                        FacebookNormalNative.this.mBidResponse = bidResponse;
                    }
                });
    }

    @Override
    public void loadAd() {
        // One listener instance serves both load paths, so callbacks behave the same whether or
        // not a bid was used.
        NativeAdListener listener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                LogUtil.d(TAG, "onMediaDownloaded");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                getAdListener().onAdLoaded();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                getAdListener().onAdShown();
                // The win is reported at impression time, not at load, using whatever bid response
                // loadAd used (or null on the non-bid path).
                FacebookBidHelper.notifyWin(mBidResponse);
            }

            @Override
            public void onAdClicked(Ad ad) {
                getAdListener().onAdClicked();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                getAdListener().onAdFailedToLoad(FacebookHelper.getAdError(adError));
            }
        };

        // On the bid path both the placement id and the payload come from the stored bid, so the
        // server-extras placement is ignored.
        if (mBidResponse != null) {
            mNativeAd = new NativeAd(mContext, mBidResponse.getBid().getPlacementId());
            // MediaCacheFlag.ALL asks the SDK to cache the ad's media as part of the load, which
            // is what triggers onMediaDownloaded.
            mNativeAd.loadAd(
                    mNativeAd.buildLoadAdConfig()
                            .withBid(mBidResponse.getBid().getPayload())
                            .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
                            .withAdListener(listener)
                            .build());
        } else {
            // Without a bid, the placement id is parsed from the line item's server extras by the
            // helper.
            mNativeAd = new NativeAd(mContext,
                    FacebookHelper.getPlacementId(mLineItem.getServerExtras()));
            mNativeAd.loadAd(
                    mNativeAd.buildLoadAdConfig()
                            .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
                            .withAdListener(listener)
                            .build());
        }
    }

    @Override
    public boolean isReady() {
        // mNativeAd is assigned only in loadAd, so before loadAd, and while its load is under way,
        // the ad is not ready.
        return mNativeAd != null && mNativeAd.isAdLoaded() && !mNativeAd.isAdInvalidated();
    }

    @Override
    public FeedType getFeedType() {
        // Reported as UNKNOWN no matter what the loaded ad contains.
        return FeedType.UNKNOWN;
    }


    @Override
    public NativeData getNativeData() {
        // A fresh NativeData is built on each call from the current mNativeAd, so it reflects the
        // most recent loadAd.
        NativeData nativeData = new NativeData();
        FacebookHelper.fillAdContentInfo(nativeData, mNativeAd);
        return nativeData;
    }

    @Override
    public View getAdView(NativeAdLayout nativeAdLayout) {
        // The helper populates the caller's layout from mNativeAd and returns the view to show.
        return FacebookHelper.fillNativeAdLayout(nativeAdLayout, mNativeAd);
    }

    @Override
    public void destroy() {
        // Views are unregistered before the ad is destroyed; before loadAd there is no ad.
        if (mNativeAd != null) {
            mNativeAd.unregisterView();
            mNativeAd.destroy();
        }
    }
}
