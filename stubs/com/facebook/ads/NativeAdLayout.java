// A stand-in for Facebook Audience Network's NativeAdLayout, used by helper/FacebookHelper and
// nativead/FacebookBannerNative, not the vendor SDK.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A plain container the project wraps its own ad layout in.
 */
public class NativeAdLayout extends FrameLayout {

    public NativeAdLayout(Context context) {
        super(context);
    }
}
