// A stand-in for Facebook Audience Network's RewardedVideoAd, used by
// rewardedvideo/FacebookRewardedVideo, not the vendor SDK.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A rewarded video. A load succeeds or fails by the rule in AdError.forRequest (bid payloads must
 * be for REWARDED_VIDEO) and posts onAdLoaded or onError. show() on a loaded ad posts, in order:
 * onLoggingImpression, onRewardedVideoCompleted, onRewardServerSuccess (onRewardServerFailed if
 * the placement id starts with "noreward"), onRewardedVideoClosed. A shown ad must be loaded
 * again; the same object may be reloaded.
 */
public class RewardedVideoAd implements Ad {
    private static final String FORMAT = "REWARDED_VIDEO";
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final String mPlacementId;
    private volatile S2SRewardedVideoAdListener mListener;
    private volatile boolean mLoaded;
    private volatile boolean mDestroyed;

    public RewardedVideoAd(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoAdLoadConfigBuilder();
    }

    public void loadAd(RewardedVideoLoadAdConfig config) {
        mLoaded = false;
        mListener = config.mListener;
        final AdError error = AdError.forRequest(mPlacementId, config.mBidPayload, FORMAT);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                S2SRewardedVideoAdListener listener = mListener;
                if (mDestroyed || listener == null) {
                    return;
                }
                if (error != null) {
                    listener.onError(RewardedVideoAd.this, error);
                    return;
                }
                mLoaded = true;
                listener.onAdLoaded(RewardedVideoAd.this);
            }
        });
    }

    /**
     * True until a load succeeds, after a failed load, after show and after destroy.
     */
    public boolean isAdInvalidated() {
        return !mLoaded || mDestroyed;
    }

    /**
     * True once a load has succeeded, until the ad is shown or the next load starts.
     */
    public boolean isAdLoaded() {
        return mLoaded;
    }

    /**
     * Returns false, and reports nothing, unless the ad is loaded and not yet shown.
     */
    public boolean show() {
        if (isAdInvalidated()) {
            return false;
        }
        mLoaded = false;
        final boolean rewardFails = mPlacementId.startsWith("noreward");
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                S2SRewardedVideoAdListener listener = mListener;
                if (mDestroyed || listener == null) {
                    return;
                }
                listener.onLoggingImpression(RewardedVideoAd.this);
                listener.onRewardedVideoCompleted();
                if (rewardFails) {
                    listener.onRewardServerFailed();
                } else {
                    listener.onRewardServerSuccess();
                }
                listener.onRewardedVideoClosed();
            }
        });
        return true;
    }

    public void destroy() {
        mDestroyed = true;
    }

    public static class RewardedVideoLoadAdConfig {
        private final String mBidPayload;
        private final S2SRewardedVideoAdListener mListener;

        private RewardedVideoLoadAdConfig(RewardedVideoAdLoadConfigBuilder builder) {
            mBidPayload = builder.mBidPayload;
            mListener = builder.mListener;
        }
    }

    public static class RewardedVideoAdLoadConfigBuilder {
        private String mBidPayload;
        private S2SRewardedVideoAdListener mListener;

        /**
         * Loads the ad of this bid payload (as written by the Bidding Kit's FacebookBidder).
         */
        public RewardedVideoAdLoadConfigBuilder withBid(String bidPayload) {
            mBidPayload = bidPayload;
            return this;
        }

        public RewardedVideoAdLoadConfigBuilder withAdListener(S2SRewardedVideoAdListener listener) {
            mListener = listener;
            return this;
        }

        public RewardedVideoLoadAdConfig build() {
            return new RewardedVideoLoadAdConfig(this);
        }
    }
}
