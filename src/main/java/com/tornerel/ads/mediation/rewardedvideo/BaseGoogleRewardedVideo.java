/*
 * Shared base for Google rewarded video adapters. The constructor initializes Google ads from the
 * server extras, creates one RewardedAd for the line item's ad unit, and builds a load callback
 * and a show callback that forward events to the ad listener. Subclasses supply loadAd, passing
 * mRewardedAd and mLoadCallback, which are package-visible for that purpose; show uses the private
 * callback.
 */
package com.tornerel.ads.mediation.rewardedvideo;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.tornerel.ads.core.api.ad.RewardedVideoAd;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.custom.CustomRewardedVideo;
import com.tornerel.ads.mediation.helper.GoogleAdHelper;

abstract class BaseGoogleRewardedVideo extends CustomRewardedVideo {

    private Context mContext;
    RewardedAd mRewardedAd;
    RewardedAdLoadCallback mLoadCallback;
    private RewardedAdCallback mCallback;

    BaseGoogleRewardedVideo(Context context, ILineItem lineItem) {
        super(context, lineItem);
        mContext = context;
        GoogleAdHelper.init(context, lineItem.getServerExtras());
        // The ad is built on the application context; the original context is kept in mContext
        // only for showing.
        mRewardedAd = new RewardedAd(context.getApplicationContext(), GoogleAdHelper.getAdUnitId(lineItem.getServerExtras()));

        mLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                getAdListener().onAdLoaded();
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                getAdListener().onAdFailedToLoad(GoogleAdHelper.getAdError(errorCode));
            }
        };

        mCallback = new RewardedAdCallback() {
            @Override
            public void onRewardedAdOpened() {
                getAdListener().onAdShown();
                getAdListener().onVideoStarted();
            }

            @Override
            public void onRewardedAdFailedToShow(int errorCode) {
                // A failed show is reported as a close, so the ad listener gets no distinct
                // show-failure event.
                getAdListener().onAdClosed();
            }

            @Override
            public void onUserEarnedReward(@NonNull RewardItem reward) {
                // Completion is reported right before the reward, and Google's reward type and
                // amount are converted into the SDK's RewardItem.
                getAdListener().onVideoCompleted();
                getAdListener().onRewarded(new RewardedVideoAd.RewardItem(reward.getType(),
                        reward.getAmount()));
            }

            @Override
            public void onRewardedAdClosed() {
                getAdListener().onAdClosed();
            }
        };
    }

    @Override
    protected boolean isReady() {
        return mRewardedAd.isLoaded();
    }


    @Override
    protected void show() {
        // Only an Activity context can show the ad; for any other context this call does nothing
        // and fires no callback.
        if (mContext instanceof Activity) {
            mRewardedAd.show((Activity)mContext, mCallback);
        }
    }

    @Override
    protected void show(@Nullable Activity activity) {
        if (activity != null) {
            mRewardedAd.show(activity, mCallback);
        } else {
            show();
        }
    }

    @Override
    protected void destroy() {

    }

}
