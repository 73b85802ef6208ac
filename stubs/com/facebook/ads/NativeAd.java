// A stand-in for Facebook Audience Network's NativeAd, used by helper/FacebookHelper and
// nativead/FacebookNormalNative, not the vendor SDK.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * A native ad (see NativeAdBase for load, texts and events). Bid payloads must be for NATIVE.
 */
public class NativeAd extends NativeAdBase {

    public NativeAd(Context context, String placementId) {
        super(placementId, "NATIVE");
    }

    /**
     * VIDEO if the placement id contains "video", CAROUSEL if it contains "carousel", otherwise
     * IMAGE (case-insensitive); null before a load succeeds.
     */
    public AdCreativeType getAdCreativeType() {
        if (!isLoaded()) {
            return null;
        }
        String id = getPlacementId().toLowerCase();
        if (id.contains("video")) {
            return AdCreativeType.VIDEO;
        }
        if (id.contains("carousel")) {
            return AdCreativeType.CAROUSEL;
        }
        return AdCreativeType.IMAGE;
    }

    /**
     * Media and icon views may be null; clicks are tracked on clickViews (see NativeAdBase).
     */
    public void registerViewForInteraction(View view, MediaView mediaView, MediaView iconView,
                                           List<View> clickViews) {
        registerViews(view, clickViews);
    }

    public enum AdCreativeType {
        IMAGE,
        VIDEO,
        CAROUSEL
    }
}
