package com.tornerel.ads.core.api.ad.nativead.layout;

import android.content.Context;

/**
 * A native layout as the game engine names it: the name of the app's layout resource, whose asset
 * views carry the SDK's tornerel_ads_native_* ids.
 */
public class UnityNativeAdLayout {
    private final String layoutName;

    public UnityNativeAdLayout(String layoutName) {
        this.layoutName = layoutName;
    }

    public NativeAdLayout toNativeAdLayout(Context context) {
        int layoutId = context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
        return NativeAdLayout.Builder(layoutId).build();
    }

    @Override
    public String toString() {
        return "UnityNativeAdLayout layout is " + layoutName;
    }
}
