/*
 * A native adapter that creates one BaseNative in its constructor and forwards bidding, loading,
 * readiness, feed type, content data, view creation and destroy to it. When createNative returns
 * null, each call falls back: loading reports an invalid-request error, isReady is false,
 * getAdView is null and feed type and data come from the superclass.
 */
package com.tornerel.ads.core.custom.multi;

import android.content.Context;
import android.view.View;

import com.tornerel.ads.core.api.ad.feedlist.FeedType;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.tracker.contentinfo.NativeData;
import com.tornerel.ads.core.custom.CustomNative;
import com.tornerel.ads.core.custom.base.BaseNative;

/**
 * A native adapter that hands its work to the BaseNative it creates for the line item; with none,
 * the line item's mode is not supported and loading fails.
 */
public abstract class CustomMultiNative extends CustomNative {
    /**
     * May be null; every method below checks it before use.
     */
    private final BaseNative mNative;

    public CustomMultiNative(Context context, ILineItem lineItem) {
        super(context, lineItem);
        // Runs inside this constructor, before a subclass's own field initializers; createNative
        // must therefore not rely on the subclass's instance fields.
        mNative = createNative(context, lineItem);
    }

    /**
     * Returning null marks the line item's mode as unsupported instead of throwing.
     */
    protected abstract BaseNative createNative(Context context, ILineItem lineItem);

    @Override
    protected void headerBidding() {
        if (mNative != null) {
            mNative.headerBidding();
        }
    }

    @Override
    protected void loadAd() {
        if (mNative != null) {
            mNative.loadAd();
        } else {
            // The failure is reported at once, on the calling thread, through the listener from
            // CustomNative.
            getAdListener().onAdFailedToLoad(AdError.INVALID_REQUEST().appendError("Unsupported Native Mode"));
        }
    }

    @Override
    protected boolean isReady() {
        return mNative != null && mNative.isReady();
    }

    @Override
    protected FeedType getFeedType() {
        return mNative != null ? mNative.getFeedType() : super.getFeedType();
    }

    @Override
    protected NativeData getNativeData() {
        return mNative != null ? mNative.getNativeData() : super.getNativeData();
    }

    @Override
    protected View getAdView(NativeAdLayout nativeAdLayout) {
        // Null when no BaseNative exists; callers get no view to show.
        return mNative != null ? mNative.getAdView(nativeAdLayout) : null;
    }

    @Override
    protected void destroy() {
        if (mNative != null) {
            mNative.destroy();
        }
    }
}
