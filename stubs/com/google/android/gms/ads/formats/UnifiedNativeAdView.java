// Stand-in for Google Mobile Ads' UnifiedNativeAdView, used by mediation/nativead/BaseGoogleNative;
// not the vendor SDK.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * setNativeAd binds the ad: it reports the impression, shows the first image in the MediaView and
 * makes every registered asset view report a click on the ad.
 */
public class UnifiedNativeAdView extends FrameLayout {
    private final Map<String, View> mAssetViews = new LinkedHashMap<>();
    private MediaView mMediaView;
    private UnifiedNativeAd mNativeAd;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
        mAssetViews.put("headline", view);
    }

    public void setBodyView(View view) {
        mAssetViews.put("body", view);
    }

    public void setAdvertiserView(View view) {
        mAssetViews.put("advertiser", view);
    }

    public void setCallToActionView(View view) {
        mAssetViews.put("callToAction", view);
    }

    public void setIconView(View view) {
        mAssetViews.put("icon", view);
    }

    public void setStoreView(View view) {
        mAssetViews.put("store", view);
    }

    public void setPriceView(View view) {
        mAssetViews.put("price", view);
    }

    public void setStarRatingView(View view) {
        mAssetViews.put("starRating", view);
    }

    public void setMediaView(MediaView mediaView) {
        mMediaView = mediaView;
        mAssetViews.put("media", mediaView);
    }

    public void setNativeAd(final UnifiedNativeAd nativeAd) {
        mNativeAd = nativeAd;
        View.OnClickListener click = null;
        if (nativeAd != null) {
            click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nativeAd.recordClick();
                }
            };
        }
        for (View view : mAssetViews.values()) {
            if (view != null) {
                view.setOnClickListener(click);
            }
        }
        if (nativeAd == null) {
            return;
        }
        // Only the first image's drawable is shown; the SDK's MediaView can also play the ad's
        // video content.
        if (mMediaView != null && !nativeAd.getImages().isEmpty()) {
            mMediaView.showImage(nativeAd.getImages().get(0).getDrawable());
        }
        // The impression is reported as soon as the ad is bound, whereas the SDK waits until the
        // ad view is on screen.
        nativeAd.recordImpression();
    }
}
