// A stand-in for MoPub's AdapterHelper, used by nativead/MoPubNative_Old, not the vendor SDK.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** Builds an ad's view with the renderer chosen at load; list positions are not used. */
public class AdapterHelper {
    private final Context mContext;

    public AdapterHelper(Context context, int start, int interval) {
        mContext = context;
    }

    /**
     * Uses convertView, or the renderer's createAdView(context, parent), fills it from the ad and
     * prepares it (see NativeAd.prepare).
     */
    public View getAdView(View convertView, ViewGroup parent, NativeAd nativeAd) {
        MoPubAdRenderer renderer = nativeAd.getRenderer();
        View view = convertView != null ? convertView : renderer.createAdView(mContext, parent);
        renderer.renderAdView(view, nativeAd.getBaseNativeAd());
        nativeAd.prepare(view);
        return view;
    }
}
