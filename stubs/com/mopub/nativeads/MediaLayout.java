// A stand-in for MoPub's MediaLayout, used by helper/MoPubHelper and nativead/MoPubNative_Old,
// not the vendor SDK.
package com.mopub.nativeads;

import android.content.Context;
import android.widget.FrameLayout;

/** The view a VideoNativeAd renders into. */
public class MediaLayout extends FrameLayout {
    public MediaLayout(Context context) {
        super(context);
    }
}
