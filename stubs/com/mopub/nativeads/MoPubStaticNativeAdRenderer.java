// A stand-in for MoPub's MoPubStaticNativeAdRenderer, used by nativead/MoPubNative,
// nativead/MoPubStaticAdRender and feedlist/MoPubFeedList, not the vendor SDK.
package com.mopub.nativeads;

import android.view.View;

/** Renders StaticNativeAds (see MoPubAdRenderer); the main image URL becomes its view's tag. */
public class MoPubStaticNativeAdRenderer extends MoPubAdRenderer {

    public MoPubStaticNativeAdRenderer(ViewBinder b) {
        super(b.layoutId, b.titleId, b.textId, b.callToActionId, b.iconImageId,
                b.privacyInformationIconImageId, b.mainImageId);
    }

    @Override
    boolean supports(BaseNativeAd ad) {
        return ad instanceof StaticNativeAd;
    }

    @Override
    void renderMedia(View mediaView, BaseNativeAd ad) {
        mediaView.setTag(ad.getMainImageUrl());
    }
}
