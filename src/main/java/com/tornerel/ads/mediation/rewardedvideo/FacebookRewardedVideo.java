/*
 * Adapts a Facebook Audience Network rewarded video to the CustomRewardedVideo contract and turns
 * each SDK callback into the matching getAdListener() call. For header-bidding line items,
 * headerBidding() stores the bid response. loadAd() then builds the ad from the bid's placement id
 * and loads it with the bid payload; with no bid it uses the placement id from the server extras.
 * One RewardedVideoAd is created per adapter and shared by loadAd(), isReady(), show() and
 * destroy(), so show() needs an earlier loadAd().
 */
package com.tornerel.ads.mediation.rewardedvideo;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.S2SRewardedVideoAdListener;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.custom.CustomRewardedVideo;
import com.tornerel.ads.mediation.helper.FacebookBidHelper;
import com.tornerel.ads.mediation.helper.FacebookHelper;

public class FacebookRewardedVideo extends CustomRewardedVideo {
    private Context mContext;
    private ILineItem mLineItem;
    private RewardedVideoAd mRewardedVideoAd;
    private S2SRewardedVideoAdListener mAdListener;
    /**
     * Set only by the bid success callback; while it is null, loadAd() takes the path without a
     * bid.
     */
    private FacebookBidHelper.BidResponse mBidResponse;

    public FacebookRewardedVideo(Context context, ILineItem lineItem) {
        super(context, lineItem);
        mContext = context;
        mLineItem = lineItem;
        FacebookHelper.init(context);
        if (mLineItem.isHeaderBidding()) {
            FacebookBidHelper.init(context);
        }

        mAdListener = new S2SRewardedVideoAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                getAdListener().onAdLoaded();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                getAdListener().onAdFailedToLoad(FacebookHelper.getAdError(adError));
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // A single impression callback reports both the show and the video start.
                getAdListener().onAdShown();
                getAdListener().onVideoStarted();
            }

            @Override
            public void onAdClicked(Ad ad) {
                getAdListener().onAdClicked();
            }

            @Override
            public void onRewardedVideoClosed() {
                getAdListener().onAdClosed();
            }

            @Override
            public void onRewardedVideoCompleted() {
                // Completion is followed by a reward with a null item, because no reward name or
                // amount is read from the SDK.
                getAdListener().onVideoCompleted();
                getAdListener().onRewarded(null);
            }

            @Override
            public void onRewardServerFailed() {
                getAdListener().onRewardFailed();
            }

            @Override
            public void onRewardServerSuccess() {
            }
        };
    }

    @Override
    protected void headerBidding() {
        FacebookBidHelper.doHeaderBidding(mContext, mLineItem, FacebookAdBidFormat.REWARDED_VIDEO,
                getHeaderBiddingListener(), new FacebookBidHelper.BidSuccessCallback() {
                    @Override
                    public void onSuccess(FacebookBidHelper.BidResponse bidResponse) {
                        // Kept for loadAd(), which picks the bidding path from it, and for the win
                        // notice sent from show().
                        mBidResponse = bidResponse;
                    }
                });
    }

    @Override
    protected void loadAd() {
        if (mBidResponse != null) { // BiddingKit 三方竞价不为空，使用三方竞价接口加载
            initRewardedVideo(mBidResponse.getBid().getPlacementId());
            mRewardedVideoAd.loadAd(mRewardedVideoAd.buildLoadAdConfig()
                    .withBid(mBidResponse.getBid().getPayload())
                    .withAdListener(mAdListener)
                    .build());
        } else {// 不是三方竞价，按 FB 初始化，使用加载接口加载
            initRewardedVideo(FacebookHelper.getPlacementId(mLineItem.getServerExtras()));
            mRewardedVideoAd.loadAd(mRewardedVideoAd.buildLoadAdConfig()
                    .withAdListener(mAdListener)
                    .build());
        }
    }

    /**
     * Creates the ad object only on the first call and keeps it afterwards. A placement id passed
     * later, such as one from a newer bid, is therefore not applied.
     */
    private void initRewardedVideo(String placementId) {
        if (mRewardedVideoAd == null) {
            mRewardedVideoAd = new RewardedVideoAd(mContext, placementId);
        }
    }

    @Override
    protected boolean isReady() {
        // Not ready before loadAd() has created the ad object, nor while its load is under way.
        return mRewardedVideoAd != null && mRewardedVideoAd.isAdLoaded()
                && !mRewardedVideoAd.isAdInvalidated();
    }

    @Override
    protected void show() {
        mRewardedVideoAd.show();
        // The win notice is sent after the show call and gets mBidResponse as it stands, which is
        // null when no bid was stored.
        FacebookBidHelper.notifyWin(mBidResponse);
    }

    @Override
    protected void destroy() {
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.destroy();
        }
    }
}
