// A stand-in for MoPub's Drawables, used by helper/MoPubHelper, not the vendor SDK.
package com.mopub.common.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public enum Drawables {
    NATIVE_PRIVACY_INFORMATION_ICON;

    /** A new plain gray drawable stands in for the icon. */
    public Drawable createDrawable(Context context) {
        return new ColorDrawable(Color.GRAY);
    }
}
