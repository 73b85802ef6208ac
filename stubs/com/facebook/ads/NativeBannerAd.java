// A stand-in for Facebook Audience Network's NativeBannerAd, used by nativead/FacebookBannerNative,
// not the vendor SDK.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * A native banner ad (see NativeAdBase for load, texts and events). Bid payloads must be for
 * NATIVE_BANNER.
 */
public class NativeBannerAd extends NativeAdBase {

    public NativeBannerAd(Context context, String placementId) {
        super(placementId, "NATIVE_BANNER");
    }

    /**
     * The icon view may be null; clicks are tracked on clickViews (see NativeAdBase).
     */
    public void registerViewForInteraction(View view, MediaView iconView, List<View> clickViews) {
        registerViews(view, clickViews);
    }
}
