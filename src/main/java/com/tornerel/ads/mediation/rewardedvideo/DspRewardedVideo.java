/*
 * Wraps the exchange's rewarded video object as a mediation adapter. The constructor sets up
 * DspHelper with the line item's server extras, creates the exchange ad and attaches a listener
 * that forwards each exchange event to the SDK listener, translating errors and reward items on
 * the way. loadAd, isReady, show and destroy each pass straight to the exchange ad, so its state
 * is the adapter's state. DspHelper.init runs before the exchange ad is created.
 */
package com.tornerel.ads.mediation.rewardedvideo;

import android.content.Context;

import com.tornerel.ads.core.api.ad.RewardedVideoAd;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.custom.CustomRewardedVideo;
import com.tornerel.ads.exchange.ExchangeAdError;
import com.tornerel.ads.exchange.ExchangeRewardedVideoAd;
import com.tornerel.ads.exchange.ExchangeRewardedVideoAdListener;
import com.tornerel.ads.mediation.helper.DspHelper;

/**
 * Rewarded video from the SDK's own ad exchange, for DSPMOB line items; the exchange's address
 * comes from the line item's rtb_* params.
 */
public class DspRewardedVideo extends CustomRewardedVideo {
    /**
     * Created once in the constructor; every lifecycle call below goes to this one instance.
     */
    private ExchangeRewardedVideoAd mRewardedVideoAd;

    public DspRewardedVideo(Context context, ILineItem lineItem) {
        super(context, lineItem);
        DspHelper.init(context, lineItem.getServerExtras());
        mRewardedVideoAd = new ExchangeRewardedVideoAd(context);
        mRewardedVideoAd.setListener(new ExchangeRewardedVideoAdListener() {
            @Override
            public void onAdLoaded() {
                getAdListener().onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(ExchangeAdError error) {
                // Exchange errors are turned into the SDK's AdError by DspHelper rather than
                // passed on as they are.
                getAdListener().onAdFailedToLoad(DspHelper.getAdError(error));
            }

            @Override
            public void onAdShown() {
                getAdListener().onAdShown();
            }

            @Override
            public void onAdClicked() {
                getAdListener().onAdClicked();
            }

            @Override
            public void onAdClosed() {
                getAdListener().onAdClosed();
            }

            @Override
            public void onVideoStart() {
                // The exchange's onVideoStart is reported under the SDK's name, onVideoStarted.
                getAdListener().onVideoStarted();
            }

            @Override
            public void onVideoCompleted() {
                getAdListener().onVideoCompleted();
            }

            @Override
            public void onRewarded(ExchangeRewardedVideoAd.RewardItem item) {
                // A null exchange reward is passed on as null; otherwise its type and amount are
                // copied into a new SDK RewardItem.
                getAdListener().onRewarded(item != null ? new RewardedVideoAd.RewardItem(item.getType(), item.getAmount()) : null);
            }
        });
    }

    @Override
    protected void loadAd() {
        mRewardedVideoAd.load();
    }

    @Override
    protected boolean isReady() {
        return mRewardedVideoAd.isReady();
    }

    @Override
    protected void show() {
        mRewardedVideoAd.show();
    }

    @Override
    protected void destroy() {
        mRewardedVideoAd.destroy();
    }
}
