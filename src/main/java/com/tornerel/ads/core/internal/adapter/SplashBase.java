/*
 * Adapts a network's splash ad: callers set a container that subclasses can read, and
 * innerGetAdView returns the network view, or null when the subclass throws an Exception. Shown,
 * clicked and closed callbacks fire once per load and forward to mInnerAdListener when one is set.
 * The ad is marked consumed on the first shown and again on the first close. notifyAdLoaded resets
 * all guards and marks the status ready. The load time limit is 10, lower than the 60 used by the
 * interstitial and rewarded video bases.
 */
package com.tornerel.ads.core.internal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.api.tracker.contentinfo.SplashData;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.api.utils.ScreenUtil;

public abstract class SplashBase extends BaseAd {

    /**
     * Set by the caller through setContainer and read by subclasses through getContainer; it stays
     * null until set.
     */
    private ViewGroup container;

    /**
     * These flags keep each listener event to once per load; notifyAdLoaded clears them.
     */
    private boolean hasShown;
    private boolean hasClicked;
    private boolean hasClosed;

    public SplashBase(Context context, ILineItem lineItem) {
        super(context, lineItem);
    }

    protected ViewGroup getContainer() {
        return container;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    @Deprecated
    protected View getBottomArea() {
        return null;
    }

    @Deprecated
    public int getWidth() {
        return ScreenUtil.getScreenWidth(mContext);
    }

    @Deprecated
    public int getHeight() {
        return ScreenUtil.getScreenHeight(mContext);
    }

    /**
     * Only Exception is caught here. An Error thrown by getAdView propagates, unlike the
     * Exception-or-Error catches used elsewhere in these adapters.
     */
    public View innerGetAdView() {
        try {
            return getAdView();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected abstract View getAdView();

    @Override
    protected int getMaxLoadTime() {
        return 10;
    }

    @Override
    protected void notifyAdLoaded() {
        super.notifyAdLoaded();
        hasShown = false;
        hasClicked = false;
        hasClosed = false;
        LogUtil.d(TAG, "ad loaded");
        // Every load here is marked ready directly; unlike interstitial and rewarded video, there
        // is no automatic-load branch.
        getStatus().markReady();
        if (mInnerAdListener != null) {
            mInnerAdListener.onAdLoaded(mLineItem.getMedId());
        }
    }

    @Override
    protected void notifyAdShown() {
        super.notifyAdShown();
        if (!hasShown) {
            hasShown = true;
            LogUtil.d(TAG, "ad shown");
            if (mInnerAdListener != null) {
                mInnerAdListener.onAdShown(mLineItem.getMedId());
            }
            // The first shown consumes the ad.
            setConsumed();
        } else {
            LogUtil.d(TAG, "ad shown again");
        }
    }

    @Override
    protected void notifyAdClicked() {
        super.notifyAdClicked();
        if (!hasClicked) {
            hasClicked = true;
            LogUtil.d(TAG, "ad clicked");
            // Click tracking happens once per load, but the listener below is told of every click.
            TorneRelAdsTracker.getInstance().trackAdClicked(mLineItem, innerGetSplashData());
        } else {
            LogUtil.d(TAG, "ad clicked again");
        }

        if (mInnerAdListener != null) {
            mInnerAdListener.onAdClicked(mLineItem.getMedId());
        }
    }

    /**
     * Public, and falls back to an empty SplashData if the subclass override throws.
     */
    public SplashData innerGetSplashData() {
        try {
            return getSplashData();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return new SplashData();
    }

    protected SplashData getSplashData() {
        return new SplashData();
    }

    @Override
    protected void notifyAdClosed() {
        super.notifyAdClosed();
        if (!hasClosed) {
            hasClosed = true;
            LogUtil.d(TAG, "ad closed");
            // The first close also consumes the ad, which covers a close that arrives without a
            // prior shown callback.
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
}
