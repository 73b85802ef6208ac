// A stand-in for Facebook Audience Network's MediaView, used by helper/FacebookHelper and
// nativead/FacebookBannerNative, not the vendor SDK.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A plain view slot for an ad's media or icon. The listener is kept; this stand-in plays no media.
 */
public class MediaView extends FrameLayout {
    private MediaViewListener mListener;

    public MediaView(Context context) {
        super(context);
    }

    public void setListener(MediaViewListener listener) {
        mListener = listener;
    }
}
