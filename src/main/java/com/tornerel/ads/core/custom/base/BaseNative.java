/*
 * A single native-ad implementation that CustomMultiNative picks, creates and forwards its calls
 * to. It reports results through the ad and header-bidding listeners given to its constructor.
 * Subclasses must supply loading, readiness, the ad view and destroy; the other methods have
 * defaults.
 */
package com.tornerel.ads.core.custom.base;

import android.content.Context;
import android.view.View;

import com.tornerel.ads.core.api.ad.feedlist.FeedType;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.listener.AdListener;
import com.tornerel.ads.core.api.listener.HeaderBiddingListener;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.tracker.contentinfo.NativeData;

/**
 * One way of showing a network's native ad, chosen by a CustomMultiNative, which hands it its
 * listeners.
 */
public abstract class BaseNative {
    /**
     * Uses the runtime class, so logs from a subclass carry the subclass's name.
     */
    protected final String TAG = getClass().getSimpleName();
    private final AdListener mAdListener;
    private final HeaderBiddingListener mHeaderBiddingListener;

    public BaseNative(Context context, ILineItem lineItem, AdListener adListener,
                      HeaderBiddingListener headerBiddingListener) {
        mAdListener = adListener;
        mHeaderBiddingListener = headerBiddingListener;
    }

    public AdListener getAdListener() {
        return mAdListener;
    }

    public HeaderBiddingListener getHeaderBiddingListener() {
        return mHeaderBiddingListener;
    }

    /**
     * Does nothing by default; a subclass that takes part in header bidding must override it and
     * report through getHeaderBiddingListener.
     */
    public void headerBidding() {
    }

    public abstract void loadAd();

    public abstract boolean isReady();

    /**
     * Subclasses that show another format override this; LARGE_IMAGE is the default.
     */
    public FeedType getFeedType() {
        return FeedType.LARGE_IMAGE;
    }

    /**
     * Returns a new, empty NativeData on each call unless overridden.
     */
    public NativeData getNativeData() {
        return new NativeData();
    }

    public abstract View getAdView(NativeAdLayout nativeAdLayout);

    public abstract void destroy();
}
