// Stand-in for Google Mobile Ads' NativeAd (only its nested Image), used by
// mediation/nativead/BaseGoogleNative; not the vendor SDK.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();
    }
}
