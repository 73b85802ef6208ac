/*
 * Adapts MoPub rewarded video, with each adapter bound to one ad unit id read from the line item's
 * server extras. The constructor starts SDK and rewarded-video setup through MoPubHelper. It also
 * builds a listener that drops callbacks for any other ad unit id and forwards the rest to
 * getAdListener(). loadAd() defers the request until the SDK reports initialisation. Both the load
 * and show() register the listener with the helper before calling MoPubRewardedVideos, and
 * destroy() unregisters it and clears the field.
 */
package com.tornerel.ads.mediation.rewardedvideo;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.tornerel.ads.core.api.ad.RewardedVideoAd;
import com.tornerel.ads.core.api.ad.lifecycle.LifecycleListener;
import com.tornerel.ads.core.api.ad.lifecycle.SimpleLifecycleListener;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.custom.CustomRewardedVideo;
import com.tornerel.ads.mediation.helper.MoPubHelper;

import java.util.Set;

public class MoPubRewardedVideo extends CustomRewardedVideo {
    private String mAdUnitId;
    private MoPubHelper.CustomMoPubRewardedVideoListener mListener;

    public MoPubRewardedVideo(Context context, ILineItem lineItem) {
        super(context, lineItem);
        mAdUnitId = MoPubHelper.getAdUnitId(lineItem.getServerExtras());
        MoPubHelper.init(context, lineItem.getServerExtras());
        MoPubHelper.initRewardedVideo(context, mAdUnitId);
        // Every method first checks the ad unit id, so callbacks naming another unit are ignored.
        mListener = new MoPubHelper.CustomMoPubRewardedVideoListener(mAdUnitId) {
            @Override
            public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
                if (isSameAdUnitId(adUnitId)) {
                    getAdListener().onAdLoaded();
                }
            }

            @Override
            public void onRewardedVideoLoadFailure(@NonNull String adUnitId,
                                                   @NonNull MoPubErrorCode errorCode) {
                if (isSameAdUnitId(adUnitId)) {
                    getAdListener().onAdFailedToLoad(MoPubHelper.getAdError(errorCode));
                }
            }

            @Override
            public void onRewardedVideoStarted(@NonNull String adUnitId) {
                if (isSameAdUnitId(adUnitId)) {
                    getAdListener().onAdShown();
                    getAdListener().onVideoStarted();
                }
            }

            @Override
            public void onRewardedVideoPlaybackError(@NonNull String adUnitId,
                                                     @NonNull MoPubErrorCode errorCode) {
                LogUtil.d(TAG, "onRewardedVideoPlaybackError: " + errorCode.toString());
                // A video that failed to play is reported as closed, so the caller stops waiting.
                if (isSameAdUnitId(adUnitId)) {
                    getAdListener().onAdClosed();
                }
            }

            @Override
            public void onRewardedVideoClicked(@NonNull String adUnitId) {
                if (isSameAdUnitId(adUnitId)) {
                    getAdListener().onAdClicked();
                }
            }

            @Override
            public void onRewardedVideoClosed(@NonNull String adUnitId) {
                if (isSameAdUnitId(adUnitId)) {
                    getAdListener().onAdClosed();
                }
            }

            @Override
            public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds,
                                                 @NonNull MoPubReward reward) {
                // Completion names a set of ad units. Completion and reward are forwarded only
                // when the set includes this unit and MoPub marks the reward successful; otherwise
                // nothing is reported.
                if (adUnitIds.contains(mAdUnitId) && reward.isSuccessful()) {
                    RewardedVideoAd.RewardItem rewardItem = new RewardedVideoAd.RewardItem(reward.getLabel(), reward.getAmount());
                    getAdListener().onVideoCompleted();
                    getAdListener().onRewarded(rewardItem);
                }
            }
        };
    }

    private boolean isSameAdUnitId(String adUnitId) {
        // A null or empty id never matches, even when mAdUnitId is itself empty.
        return !TextUtils.isEmpty(adUnitId) && adUnitId.equals(mAdUnitId);
    }

    @Override
    protected LifecycleListener getLifecycleListener() {
        // Forwards Activity resume and pause to the MoPub SDK.
        return new SimpleLifecycleListener() {
            @Override
            public void onResume(@NonNull Activity activity) {
                MoPub.onResume(activity);
            }

            @Override
            public void onPause(@NonNull Activity activity) {
                MoPub.onPause(activity);
            }
        };
    }

    @Override
    protected void loadAd() {
        MoPubHelper.updateConsent();
        if (MoPub.isSdkInitialized()) {
            loadAdImpl();
        } else {
            LogUtil.d(TAG, "Wait MoPub Init");
            // Until the SDK finishes initialising, the load waits in an init listener that runs
            // loadAdImpl() on completion.
            MoPubHelper.registerInitListener(new SdkInitializationListener() {
                @Override
                public void onInitializationFinished() {
                    loadAdImpl();
                }
            });
        }
    }

    private void loadAdImpl() {
        // If the helper reports rewarded video as not set up, the load fails at once with an
        // invalid-request error and no request is made.
        if (MoPubHelper.hasRewardedVideoInited()) {
            MoPubHelper.registerRewardedVideoListener(mListener);
            MoPubRewardedVideos.loadRewardedVideo(mAdUnitId);
        } else {
            getAdListener().onAdFailedToLoad(AdError.INVALID_REQUEST().appendError("RewardedVideo Has Not Inited With Activity"));
        }
    }

    @Override
    protected boolean isReady() {
        return MoPubRewardedVideos.hasRewardedVideo(mAdUnitId);
    }

    @Override
    protected void show() {
        // show() registers the listener itself, so it does not depend on the registration made
        // during a load.
        MoPubHelper.registerRewardedVideoListener(mListener);
        MoPubRewardedVideos.showRewardedVideo(mAdUnitId);
    }

    @Override
    protected void destroy() {
        MoPubHelper.unRegisterRewardedVideoListener(mListener);
        mListener = null;
    }
}
