/*
 * Connects the single Google rewarded-video ad to this SDK's CustomRewardedVideo callbacks. The
 * constructor sets up the helper and creates the shared ad once. A subclass's loadAd attaches
 * mAdListener and starts a load. The listener then forwards each Google event to getAdListener and
 * sets sCanLoad back to true on close or load failure. Readiness, show, pause and resume all act
 * on the static ad, so every instance sees the same loaded ad.
 */
package com.tornerel.ads.mediation.rewardedvideo_old;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.tornerel.ads.core.api.ad.RewardedVideoAd;
import com.tornerel.ads.core.api.ad.lifecycle.LifecycleListener;
import com.tornerel.ads.core.api.ad.lifecycle.SimpleLifecycleListener;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.custom.CustomRewardedVideo;
import com.tornerel.ads.mediation.helper.GoogleAdHelper;

abstract class BaseGoogleRewardedVideo extends CustomRewardedVideo {
    /**
     * Kept so subclasses can read the ad unit id from the server extras at load time.
     */
    ILineItem mLineItem;
    /**
     * Maps events by meaning: opened is forwarded as shown and leaving the application as clicked.
     */
    protected RewardedVideoAdListener mAdListener = new RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoAdLoaded() {
            getAdListener().onAdLoaded();
        }

        @Override
        public void onRewardedVideoAdOpened() {
            getAdListener().onAdShown();
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            getAdListener().onAdClicked();
        }

        @Override
        public void onRewardedVideoAdClosed() {
            // Closing is the only point after a successful load where loading opens up again.
            sCanLoad = true;
            getAdListener().onAdClosed();
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            sCanLoad = true;
            getAdListener().onAdFailedToLoad(GoogleAdHelper.getAdError(errorCode));
        }

        @Override
        public void onRewardedVideoStarted() {
            getAdListener().onVideoStarted();
        }

        @Override
        public void onRewardedVideoCompleted() {
            getAdListener().onVideoCompleted();
        }

        @Override
        public void onRewarded(final RewardItem rewardItem) {
            // A null Google reward item is passed on as null and is not turned into an empty
            // reward.
            RewardedVideoAd.RewardItem torneRelRewardItem = null;

            if (rewardItem != null) {
                torneRelRewardItem = new RewardedVideoAd.RewardItem(rewardItem.getType(), rewardItem.getAmount());
            }
            getAdListener().onRewarded(torneRelRewardItem);
        }
    };

    /**
     * Static fields are shared by all instances; sCanLoad guards the single in-flight load.
     */
    static com.google.android.gms.ads.reward.RewardedVideoAd sRewardedVideoAd = null;
    static boolean sCanLoad = true;

    BaseGoogleRewardedVideo(Context context, ILineItem lineItem) {
        super(context, lineItem);
        mLineItem = lineItem;

        GoogleAdHelper.init(context, lineItem.getServerExtras());

        // Only the first construction creates the ad, from its own context. Later instances reuse
        // it whatever context they were given.
        if (sRewardedVideoAd == null) {
            sRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        }
    }

    @Override
    protected void destroy() {
    }

    @Override
    protected LifecycleListener getLifecycleListener() {
        return new SimpleLifecycleListener() {
            @Override
            public void onPause(@NonNull Activity activity) {
                // The activity is forwarded so the shared ad pauses and resumes with its host
                // screen.
                sRewardedVideoAd.pause(activity);
            }

            @Override
            public void onResume(@NonNull Activity activity) {
                sRewardedVideoAd.resume(activity);
            }
        };
    }

    @Override
    protected boolean isReady() {
        // Checks the shared ad, so this can report an ad that a different instance loaded.
        return sRewardedVideoAd.isLoaded();
    }

    @Override
    protected void show() {
        sRewardedVideoAd.show();
    }
}
