// A stand-in for Facebook Audience Network's AdOptionsView, used by helper/FacebookHelper and
// nativead/FacebookBannerNative, not the vendor SDK.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A plain view for the ad-choices slot, labelled with the ad's sponsored text.
 */
public class AdOptionsView extends FrameLayout {

    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout nativeAdLayout) {
        super(context);
        setContentDescription(ad != null ? ad.getSponsoredTranslation() : null);
    }
}
