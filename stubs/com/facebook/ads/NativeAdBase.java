// A stand-in for Facebook Audience Network's NativeAdBase, used by helper/FacebookHelper,
// nativead/FacebookNormalNative and nativead/FacebookBannerNative, not the vendor SDK.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Common part of NativeAd and NativeBannerAd. A load succeeds or fails by the rule in
 * AdError.forRequest; every callback is posted to the main looper. Once loaded, the texts come
 * from the placement id p: "Title p", "Body p", "Advertiser p", "Install p", "Social p",
 * sponsored label "Sponsored", and a star rating of 3.0 + floorMod(p.hashCode(), 21) / 10
 * (3.0 to 5.0). Before a load succeeds every getter returns null.
 */
public abstract class NativeAdBase implements Ad {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final String mPlacementId;
    private final String mFormat;
    private final List<View> mClickViews = new ArrayList<>();
    private volatile NativeAdListener mListener;
    private volatile boolean mLoaded;
    private volatile boolean mDestroyed;
    private boolean mImpressionLogged;

    NativeAdBase(String placementId, String format) {
        mPlacementId = placementId;
        mFormat = format;
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    /**
     * Posts onMediaDownloaded (with MediaCacheFlag.ALL) then onAdLoaded, or onError.
     */
    public void loadAd(final NativeLoadAdConfig config) {
        mLoaded = false;
        mListener = config.mListener;
        final AdError error = AdError.forRequest(mPlacementId, config.mBidPayload, mFormat);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                NativeAdListener listener = mListener;
                if (mDestroyed || listener == null) {
                    return;
                }
                if (error != null) {
                    listener.onError(NativeAdBase.this, error);
                    return;
                }
                mLoaded = true;
                if (config.mMediaCacheFlag == MediaCacheFlag.ALL) {
                    listener.onMediaDownloaded(NativeAdBase.this);
                }
                listener.onAdLoaded(NativeAdBase.this);
            }
        });
    }

    /**
     * True until a load succeeds, after a failed load, and after destroy.
     */
    public boolean isAdInvalidated() {
        return !mLoaded || mDestroyed;
    }

    /**
     * True once a load has succeeded, until the next load starts.
     */
    public boolean isAdLoaded() {
        return mLoaded;
    }

    public String getAdHeadline() {
        return mLoaded ? "Title " + mPlacementId : null;
    }

    public String getAdBodyText() {
        return mLoaded ? "Body " + mPlacementId : null;
    }

    public String getAdvertiserName() {
        return mLoaded ? "Advertiser " + mPlacementId : null;
    }

    public String getAdCallToAction() {
        return mLoaded ? "Install " + mPlacementId : null;
    }

    public String getAdSocialContext() {
        return mLoaded ? "Social " + mPlacementId : null;
    }

    public String getSponsoredTranslation() {
        return mLoaded ? "Sponsored" : null;
    }

    public Rating getAdStarRating() {
        if (!mLoaded) {
            return null;
        }
        return new Rating(3.0 + Math.floorMod(mPlacementId.hashCode(), 21) / 10.0);
    }

    String getPlacementId() {
        return mPlacementId;
    }

    boolean isLoaded() {
        return mLoaded;
    }

    /**
     * Makes the click views (or the root when the list is null or empty) report onAdClicked, and
     * posts onLoggingImpression the first time views are registered. Ignored unless loaded.
     */
    void registerViews(View root, List<View> clickViews) {
        unregisterView();
        if (!mLoaded || mDestroyed || root == null) {
            return;
        }
        List<View> targets = clickViews == null || clickViews.isEmpty()
                ? Collections.singletonList(root) : clickViews;
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post(false);
            }
        };
        for (View view : targets) {
            if (view != null) {
                view.setOnClickListener(onClick);
                mClickViews.add(view);
            }
        }
        if (!mImpressionLogged) {
            mImpressionLogged = true;
            post(true);
        }
    }

    private void post(final boolean impression) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                NativeAdListener listener = mListener;
                if (mDestroyed || listener == null) {
                    return;
                }
                if (impression) {
                    listener.onLoggingImpression(NativeAdBase.this);
                } else {
                    listener.onAdClicked(NativeAdBase.this);
                }
            }
        });
    }

    /**
     * Removes the click listeners set by registerViewForInteraction.
     */
    public void unregisterView() {
        for (View view : mClickViews) {
            view.setOnClickListener(null);
        }
        mClickViews.clear();
    }

    /**
     * Unregisters the views; callbacks still pending are dropped.
     */
    public void destroy() {
        unregisterView();
        mDestroyed = true;
    }

    public static class Rating {
        private final double mValue;

        public Rating(double value) {
            mValue = value;
        }

        public double getValue() {
            return mValue;
        }
    }

    public enum MediaCacheFlag {
        ALL
    }

    public static class NativeLoadAdConfig {
        private final String mBidPayload;
        private final MediaCacheFlag mMediaCacheFlag;
        private final NativeAdListener mListener;

        private NativeLoadAdConfig(NativeAdLoadConfigBuilder builder) {
            mBidPayload = builder.mBidPayload;
            mMediaCacheFlag = builder.mMediaCacheFlag;
            mListener = builder.mListener;
        }
    }

    public static class NativeAdLoadConfigBuilder {
        private String mBidPayload;
        private MediaCacheFlag mMediaCacheFlag;
        private NativeAdListener mListener;

        /**
         * Loads the ad of this bid payload (as written by the Bidding Kit's FacebookBidder).
         */
        public NativeAdLoadConfigBuilder withBid(String bidPayload) {
            mBidPayload = bidPayload;
            return this;
        }

        public NativeAdLoadConfigBuilder withMediaCacheFlag(MediaCacheFlag flag) {
            mMediaCacheFlag = flag;
            return this;
        }

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            mListener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(this);
        }
    }
}
