// A stand-in for MoPub's MoPubVideoNativeAdRenderer, used by nativead/MoPubNative,
// nativead/MoPubVideoAdRender and feedlist/MoPubFeedList, not the vendor SDK.
package com.mopub.nativeads;

import android.view.View;

/** Renders VideoNativeAds (see MoPubAdRenderer) into the bound MediaLayout. */
public class MoPubVideoNativeAdRenderer extends MoPubAdRenderer {

    public MoPubVideoNativeAdRenderer(MediaViewBinder b) {
        super(b.layoutId, b.titleId, b.textId, b.callToActionId, b.iconImageId,
                b.privacyInformationIconImageId, b.mediaLayoutId);
    }

    @Override
    boolean supports(BaseNativeAd ad) {
        return ad instanceof VideoNativeAd;
    }

    @Override
    void renderMedia(View mediaView, BaseNativeAd ad) {
        if (mediaView instanceof MediaLayout) {
            ((VideoNativeAd) ad).render((MediaLayout) mediaView);
        }
    }
}
