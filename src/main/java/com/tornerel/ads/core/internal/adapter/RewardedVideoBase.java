/*
 * Wraps a network's rewarded video show call with call-show tracking and a main-thread watchdog
 * that forces a close after a maximum show time. Shown, clicked and closed callbacks are guarded
 * so each fires once per load. The constructor installs a RewardedVideoAdListener that turns every
 * network callback into the matching notify method, and getListener hands that same object out.
 * innerShow posts to the main looper, which tracks the call, arms the delayed close and calls
 * show(activity). notifyAdLoaded cancels the watchdog and resets the guards. notifyAdClosed clears
 * mIsShown and consumes the ad. The video and reward events go unguarded to the inner listener
 * cast to VideoAdListener.
 */
package com.tornerel.ads.core.internal.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import com.tornerel.ads.core.api.ad.RewardedVideoAd;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.RewardedVideoAdListener;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.api.tracker.contentinfo.RewardedVideoData;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.listener.VideoAdListener;

import java.lang.ref.WeakReference;

public abstract class RewardedVideoBase extends BaseAd {
    /**
     * Measured in seconds: the watchdog delay is this value times 1000, so 90 gives 90000 ms.
     */
    private static final int MAX_SHOW_TIME = 90;
    private static final int MSG_SET_CLOSED = 0x1002;
    private Handler mUIHandler;
    /**
     * True from the first shown callback until the first close; innerShow is a no-op while it is
     * set.
     */
    private boolean mIsShown;
    /**
     * These three flags make each listener event fire once per load; only notifyAdLoaded resets
     * them.
     */
    private boolean mHasTrackShown;
    private boolean mHasTrackClick;
    private boolean mHasTrackClose;

    /**
     * Holds the ad weakly, so a pending delayed close does not keep it reachable; the message is
     * ignored once the ad has been collected.
     */
    private static class RewardedVideoHandler extends Handler {
        private WeakReference<RewardedVideoBase> ref;

        RewardedVideoHandler(RewardedVideoBase rewardedVideo) {
            // Bound to the main looper, so the forced close runs on the UI thread.
            super(Looper.getMainLooper());
            ref = new WeakReference<>(rewardedVideo);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RewardedVideoBase rewardedVideo = ref.get();
            if (null == rewardedVideo) return;
            switch (msg.what) {
                case MSG_SET_CLOSED:
                    LogUtil.d(rewardedVideo.TAG, "Set Closed After MaxShowTime: " + rewardedVideo.getMaxShowTime() + "s");
                    // Forces the close when the network has not reported one in time; the close
                    // guard stops a duplicate listener call later.
                    rewardedVideo.notifyAdClosed();
                    break;
            }
        }
    }

    public RewardedVideoBase(Context context, ILineItem lineItem) {
        super(context, lineItem);
        mUIHandler = new RewardedVideoHandler(this);
        // Each callback of this listener calls the matching notify method of this ad. The base
        // guards and status updates therefore apply to whatever the network reports through it.
        mAdListener = new RewardedVideoAdListener() {
            @Override
            public void onAdLoaded() {
                RewardedVideoBase.this.notifyAdLoaded();
            }

            @Override
            public void onAdShown() {
                RewardedVideoBase.this.notifyAdShown();
            }

            @Override
            public void onAdClicked() {
                RewardedVideoBase.this.notifyAdClicked();
            }

            @Override
            public void onAdClosed() {
                RewardedVideoBase.this.notifyAdClosed();
            }

            @Override
            public void onAdFailedToLoad(AdError error) {
                RewardedVideoBase.this.notifyAdLoadFailed(error);
            }

            @Override
            public void onVideoStarted() {
                RewardedVideoBase.this.notifyVideoStart();
            }

            @Override
            public void onVideoCompleted() {
                RewardedVideoBase.this.notifyVideoCompleted();
            }

            @Override
            public void onRewarded(RewardedVideoAd.RewardItem item) {
                RewardedVideoBase.this.notifyRewarded(item);
            }

            @Override
            public void onRewardFailed() {
                RewardedVideoBase.this.notifyRewardFailed();
            }
        };
    }

    @Override
    protected RewardedVideoAdListener getListener() {
        // The cast holds as long as mAdListener still holds the listener assigned in the
        // constructor.
        return (RewardedVideoAdListener) mAdListener;
    }

    @Deprecated
    public void setRewardData(RewardedVideoAd.RewardInData rewardData) {
    }

    public void innerShow() {
        innerShow(null);
    }

    /**
     * Runs only when the ad is ready and not already showing; a null activity is passed on to
     * show(activity) unchanged.
     */
    public void innerShow(@Nullable final Activity activity) {
        if (innerIsReady() && !mIsShown) {
            // Posted, so the show always happens later on the main thread, after the current
            // message.
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Tracking errors are caught separately so they cannot stop the show.
                    try {
                        TorneRelAdsTracker.getInstance().trackAdCallShow(mLineItem, innerGetRewardedVideoData());
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                    try {
                        int maxShowTime = getMaxShowTime();
                        if (maxShowTime > 0) {
                            // Armed before show(), so a show() that throws still gets closed after
                            // the delay; a value of 0 or less disables the watchdog.
                            mUIHandler.sendEmptyMessageDelayed(MSG_SET_CLOSED, maxShowTime * 1000);
                        }
                        show(activity);
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Falls back to an empty RewardedVideoData when the subclass override throws.
     */
    private RewardedVideoData innerGetRewardedVideoData() {
        try {
            return getRewardedVideoData();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return new RewardedVideoData();
    }

    protected RewardedVideoData getRewardedVideoData() {
        return new RewardedVideoData();
    }

    @Override
    protected void notifyAdLoaded() {
        super.notifyAdLoaded();
        // A fresh load cancels any watchdog left from the previous show, as in interstitial.
        mUIHandler.removeMessages(MSG_SET_CLOSED);
        mHasTrackShown = false;
        mHasTrackClick = false;
        mHasTrackClose = false;
        // 以下逻辑, 支持广告的自动加载.
        if (!getStatus().isLoading()) {
            LogUtil.d(TAG, "ad auto request loaded");
            getStatus().markLoaded();
            TorneRelAdsTracker.getInstance().trackAdRequest(mLineItem);
        } else { // Manual Load
            LogUtil.d(TAG, "ad loaded");
            getStatus().markReady();
        }

        if (mInnerAdListener != null) {
            mInnerAdListener.onAdLoaded(mLineItem.getMedId());
        }
    }

    @Override
    protected void notifyAdShown() {
        super.notifyAdShown();
        if (!mHasTrackShown) {
            mHasTrackShown = true;
            LogUtil.d(TAG, "ad shown");
            mIsShown = true;
            if (mInnerAdListener != null) {
                mInnerAdListener.onAdShown(mLineItem.getMedId());
            }
        } else {
            LogUtil.d(TAG, "ad shown again");
        }
    }

    @Override
    protected void notifyAdClicked() {
        super.notifyAdClicked();
        if (!mHasTrackClick) {
            mHasTrackClick = true;
            LogUtil.d(TAG, "ad clicked");
            TorneRelAdsTracker.getInstance().trackAdClicked(mLineItem, innerGetRewardedVideoData());
        } else {
            LogUtil.d(TAG, "ad clicked again");
        }

        if (mInnerAdListener != null) {
            mInnerAdListener.onAdClicked(mLineItem.getMedId());
        }
    }

    @Override
    protected void notifyAdClosed() {
        super.notifyAdClosed();
        // Cleared before the guard, so a repeated close still removes a pending watchdog.
        mUIHandler.removeMessages(MSG_SET_CLOSED);
        if (!mHasTrackClose) {
            mHasTrackClose = true;
            LogUtil.d(TAG, "ad closed");
            mIsShown = false;
            setConsumed();
            if (mInnerAdListener != null) {
                mInnerAdListener.onAdClosed(mLineItem.getMedId());
            }
        } else {
            LogUtil.d(TAG, "ad closed again");
        }
    }

    @Override
    protected void notifyAdLoadFailed(AdError adError) {
        super.notifyAdLoadFailed(adError);
        if (mInnerAdListener != null) {
            mInnerAdListener.onAdFailedToLoad(mLineItem.getMedId(), adError);
        }
    }

    /**
     * This and the three reward notifiers below have no once-per-load guard. Each requires the
     * inner listener to implement VideoAdListener, otherwise the cast throws ClassCastException.
     */
    private void notifyVideoStart() {
        LogUtil.d(TAG, "video start");
        if (mInnerAdListener != null) {
            ((VideoAdListener) mInnerAdListener).onVideoStarted(mLineItem.getMedId());
        }
    }

    private void notifyVideoCompleted() {
        LogUtil.d(TAG, "video completed");
        if (mInnerAdListener != null) {
            ((VideoAdListener) mInnerAdListener).onVideoCompleted(mLineItem.getMedId());
        }
    }

    /**
     * The reward item reaches the listener as the network supplied it.
     */
    private void notifyRewarded(RewardedVideoAd.RewardItem item) {
        LogUtil.d(TAG, "rewarded");
        if (mInnerAdListener != null) {
            ((VideoAdListener) mInnerAdListener).onRewarded(mLineItem.getMedId(), item);
        }
    }

    private void notifyRewardFailed() {
        LogUtil.d(TAG, "reward failed");
        if (mInnerAdListener != null) {
            ((VideoAdListener) mInnerAdListener).onRewardFailed(mLineItem.getMedId());
        }
    }

    protected abstract void show();

    protected abstract void show(@Nullable Activity activity);

    @Override
    protected int getMaxLoadTime() {
        return 60;
    }

    /**
     * Subclasses may override this; 0 or less turns off the forced close.
     */
    protected int getMaxShowTime() {
        return MAX_SHOW_TIME;
    }
}
