/*
 * Wraps a network's interstitial show call with call-show tracking, a main-thread watchdog that
 * forces a close after a maximum show time, and once-per-load guards on shown, clicked and closed
 * callbacks. innerShow posts work to the main looper, which tracks the call, arms a delayed
 * MSG_SET_CLOSED message and then calls the abstract show(activity). Subclasses report network
 * events through the notify methods, and each of these forwards to mInnerAdListener when one is
 * set. notifyAdLoaded cancels the watchdog and resets the guards for a new impression.
 * notifyAdClosed cancels the watchdog, marks the ad consumed and clears mIsShown so innerShow can
 * run again.
 */
package com.tornerel.ads.core.internal.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.api.tracker.contentinfo.InterstitialData;
import com.tornerel.ads.core.api.utils.LogUtil;

import java.lang.ref.WeakReference;

public abstract class InterstitialBase extends BaseAd {
    /**
     * Measured in seconds: the watchdog delay is this value times 1000, so 90 gives 90000 ms.
     */
    private static final int MAX_SHOW_TIME = 90;
    private static final int MSG_SET_CLOSED = 0x1002;
    private Handler mUIHandler;
    /**
     * Set on the first shown callback and cleared on the first close; while true, innerShow does
     * nothing.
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
     * Holds the ad only weakly, so a pending delayed close does not keep it reachable; if it has
     * been collected, the message is dropped.
     */
    private static class InterstitialHandler extends Handler {
        private WeakReference<InterstitialBase> ref;

        InterstitialHandler(InterstitialBase interstitial) {
            // Bound to the main looper, so the forced close runs on the UI thread whichever thread
            // built the ad.
            super(Looper.getMainLooper());
            ref = new WeakReference<>(interstitial);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            InterstitialBase interstitial = ref.get();
            if (null == interstitial) return;
            switch (msg.what) {
                case MSG_SET_CLOSED:
                    LogUtil.d(interstitial.TAG, "Set Closed After MaxShowTime: " + interstitial.getMaxShowTime() + "s");
                    // Watchdog path: it closes the ad even if the network never reports a close,
                    // and the close guard suppresses a second listener call if the network close
                    // arrives later.
                    interstitial.notifyAdClosed();
                    break;
            }
        }
    }

    public InterstitialBase(Context context, ILineItem lineItem) {
        super(context, lineItem);
        mUIHandler = new InterstitialHandler(this);
    }

    public void innerShow() {
        innerShow(null);
    }

    /**
     * Does nothing unless the ad is ready and not already showing; a null activity is passed
     * straight through to show(activity).
     */
    public void innerShow(@Nullable final Activity activity) {
        if (innerIsReady() && !mIsShown) {
            // Posting makes the show asynchronous even when called on the main thread; it runs
            // after the current message.
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A tracking failure is caught on its own so it cannot stop the show below.
                    try {
                        TorneRelAdsTracker.getInstance().trackAdCallShow(mLineItem, innerGetInterstitialData());
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }
                    try {
                        int maxShowTime = getMaxShowTime();
                        if (maxShowTime > 0) {
                            // Armed before show(), so if show() throws, the watchdog still closes
                            // the ad after the delay; a value of 0 or less skips it.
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
     * Falls back to an empty InterstitialData when the subclass override throws.
     */
    private InterstitialData innerGetInterstitialData() {
        try {
            return getInterstitialData();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return new InterstitialData();
    }

    protected InterstitialData getInterstitialData() {
        return new InterstitialData();
    }

    /**
     * 这里使用自己维护的该状态.
     *
     * @return true if cur interstitial is shown, others false
     */
    @Deprecated
    public boolean isShown() {
        return mIsShown;
    }

    @Override
    protected void notifyAdLoaded() {
        super.notifyAdLoaded();

        // Drops any watchdog still pending from the previous show, so it cannot close the new
        // impression.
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
            TorneRelAdsTracker.getInstance().trackAdClicked(mLineItem, innerGetInterstitialData());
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

        // Removed before the guard check, so even a repeated close clears a pending watchdog.
        mUIHandler.removeMessages(MSG_SET_CLOSED);
        if (!mHasTrackClose) {
            mHasTrackClose = true;
            LogUtil.d(TAG, "ad closed");
            setConsumed();
            mIsShown = false;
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

    @Override
    protected int getMaxLoadTime() {
        return 60;
    }

    /**
     * Subclasses may override this; returning 0 or less disables the forced close.
     */
    protected int getMaxShowTime() {
        return MAX_SHOW_TIME;
    }

    protected abstract void show();

    protected abstract void show(@Nullable Activity activity);

}
