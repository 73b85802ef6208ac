/*
 * Builds native ad views from a NativeAdLayout and tracks the call-show once the view becomes
 * visible. The layout comes from a multi-style layout keyed by feed type, then a fixed layout,
 * then a layout policy. The view built from these is cached until the next load. Explicit-layout
 * calls build a fresh view on each call. A null view from the subclass is turned into a load
 * error. The notify methods guard shown, clicked and closed so each fires once per load. Here the
 * ad is marked consumed on its first shown or first click rather than on close. A reusable toast
 * helper shows messages through the handler.
 */
package com.tornerel.ads.core.internal.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import com.tornerel.ads.core.api.ad.feedlist.FeedType;
import com.tornerel.ads.core.api.ad.nativead.layout.INativeAdLayoutPolicy;
import com.tornerel.ads.core.api.ad.nativead.layout.InteractiveArea;
import com.tornerel.ads.core.api.ad.nativead.layout.MultiStyleNativeAdLayout;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.ad.nativeinteraction.InteractionArea;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.api.tracker.contentinfo.NativeData;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.visibility.ViewVisibilityCallback;
import com.tornerel.ads.core.internal.visibility.ViewVisibilityObserver;

public abstract class NativeBase extends BaseAd {
    /**
     * Used in this class only to post the delayed toast show.
     */
    private TimeoutHandler mUIHandler;
    private Toast mToast;
    protected NativeAdLayout mNativeAdLayout;
    protected INativeAdLayoutPolicy mNativeAdLayoutPolicy;
    private MultiStyleNativeAdLayout mMultiStyleNativeAdLayout;
    private View mAdView;
    /**
     * Ensures the visibility observer is attached to at most one view per load.
     */
    private boolean mHasCallShow;
    private boolean mHasTrackShown;
    private boolean mHasTrackClick;
    private boolean mHasTrackClose;

    protected NativeBase(Context context, ILineItem lineItem) {
        super(context, lineItem);
        mUIHandler = new TimeoutHandler(this);
    }

    public void setNativeAdLayout(NativeAdLayout nativeAdLayout) {
        mNativeAdLayout = nativeAdLayout;
    }

    public void setNativeAdLayout(INativeAdLayoutPolicy nativeAdLayoutPolicy) {
        mNativeAdLayoutPolicy = nativeAdLayoutPolicy;
    }

    public void setNativeAdLayout(MultiStyleNativeAdLayout multiStyleNativeAdLayout) {
        mMultiStyleNativeAdLayout = multiStyleNativeAdLayout;
    }

    @Deprecated
    protected InteractionArea getInteractionArea() {
        return InteractionArea.ALL;
    }

    protected FeedType getFeedType() {
        return FeedType.LARGE_IMAGE;
    }

    public View innerGetAdView() {
        return innerGetAdView(mContext);
    }

    /**
     * Once a view is cached it is returned for every later call, ignoring the context argument,
     * until notifyAdLoaded clears it.
     */
    public View innerGetAdView(Context context) {
        if (mAdView != null) {
            LogUtil.d(TAG, "Has Call getAdView(), Return Last Getted View");
            return mAdView;
        }

        FeedType feedType = getFeedType();
        LogUtil.d(TAG, "FeedType: " + feedType.name());

        // Order of precedence: the multi-style layout for the current feed type, then the fixed
        // layout, then the policy.
        NativeAdLayout nativeAdLayout = null;
        if (mMultiStyleNativeAdLayout != null) {
            nativeAdLayout = mMultiStyleNativeAdLayout.getLayout(feedType, mLineItem);
        }

        if (nativeAdLayout == null) {
            nativeAdLayout = mNativeAdLayout;
        }

        if (nativeAdLayout == null && mNativeAdLayoutPolicy != null) {
            nativeAdLayout = mNativeAdLayoutPolicy.getNativeAdLayout(mLineItem);
        }

        if (nativeAdLayout == null) {
            LogUtil.d(TAG, "getAdView() Return Null, Please setNativeAdLayout() Or use getAdView(NativeAdLayout)");
            return null;
        }
        // The copy is inflated rather than the configured layout itself, and the result is cached
        // in mAdView.
        mAdView = innerGetAdViewImpl(context, nativeAdLayout.copy());
        return mAdView;
    }

    /**
     * Explicit-layout calls skip the cache. The layout given is inflated directly, without
     * copying, and the view is not stored in mAdView.
     */
    public View innerGetAdView(@NonNull NativeAdLayout nativeAdLayout) {
        return innerGetAdView(mContext, nativeAdLayout);
    }

    public View innerGetAdView(Context context, @NonNull NativeAdLayout nativeAdLayout) {
        return innerGetAdViewImpl(context, nativeAdLayout);
    }

    private View innerGetAdViewImpl(Context context, @NonNull NativeAdLayout nativeAdLayout) {
        // A null context falls back to the ad's own context.
        nativeAdLayout.inflate(context == null ? mContext : context);
        // With no interactive area set, the whole layout is made interactive.
        if (nativeAdLayout.getInteractiveArea() == null) {
            nativeAdLayout.setInteractiveArea(InteractiveArea.All());
        }

        View adView = null;
        try {
            adView = getAdView(nativeAdLayout);
        } catch (Exception | Error error) {
            error.printStackTrace();
        }

        // A null view counts as a failure: the ad is consumed and its status gets an internal load
        // error.
        if (adView == null) {
            LogUtil.d(TAG, "getAdView() Return Null, May Encounter Some Exception Or Error");

            setConsumed();
            getStatus().onLoadError(AdError.INTERNAL_ERROR().appendError("Network getAdView() Return Null"));
        }
        // Only the first non-null view after a load gets an observer; views from later calls are
        // returned without one.
        if (mHasCallShow || adView == null) return adView;
        mHasCallShow = true;

        // innerGetAdView中自动埋点逻辑,
        final ViewVisibilityObserver observer = new ViewVisibilityObserver(mContext);
        observer.observe(adView, new ViewVisibilityCallback() {
            @Override
            public void onVisible(View view) {
                // The call-show is tracked when the view becomes visible, not when it is created.
                TorneRelAdsTracker.getInstance().trackAdCallShow(mLineItem, innerGetNativeData());
            }
        });
        return adView;
    }

    /**
     * Falls back to an empty NativeData when the subclass override throws.
     */
    private NativeData innerGetNativeData() {
        try {
            return getNativeData();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return new NativeData();
    }

    protected NativeData getNativeData() {
        return new NativeData();
    }

    protected abstract View getAdView(NativeAdLayout nativeAdLayout);

    @Override
    protected void notifyAdLoaded() {
        // A new load clears the guards and the cached view, so the next innerGetAdView builds and
        // observes a fresh view.
        super.notifyAdLoaded();
        mHasTrackShown = false;
        mHasTrackClick = false;
        mHasTrackClose = false;
        mHasCallShow = false;
        mAdView = null;
        LogUtil.d(TAG, "ad loaded");
        getStatus().markReady();
        if (mInnerAdListener != null) {
            mInnerAdListener.onAdLoaded(mLineItem.getMedId());
        }
    }

    @Override
    protected synchronized void notifyAdShown() {
        super.notifyAdShown();
        if (!mHasTrackShown) {
            mHasTrackShown = true;
            LogUtil.d(TAG, "ad shown");
            if (mInnerAdListener != null) {
                mInnerAdListener.onAdShown(mLineItem.getMedId());
            }
            // Native ads count as consumed as soon as they are first shown.
            setConsumed();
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
            // A first click also consumes the ad, in case no shown callback came first.
            setConsumed();
            TorneRelAdsTracker.getInstance().trackAdClicked(mLineItem, innerGetNativeData());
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
        if (!mHasTrackClose) {
            mHasTrackClose = true;
            LogUtil.d(TAG, "ad closed");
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
     * A single Toast is reused: a visible one is cancelled and given the new text, or a new one is
     * created the first time.
     */
    protected void showToast(String text) {
        if (mContext == null) return;
        if (mToast != null) {
            mToast.cancel();
            mToast.setText(text);
        } else {
            mToast = Toast.makeText(mContext, text, Toast.LENGTH_LONG);
        }

        // The show runs 20 ms later on the handler, and only if the context and toast still exist
        // then.
        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mContext != null && mToast != null) {
                    mToast.show();
                }
            }
        }, 20);
    }

    /**
     * Hides the current toast but keeps it for reuse by showToast.
     */
    protected void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }
}
