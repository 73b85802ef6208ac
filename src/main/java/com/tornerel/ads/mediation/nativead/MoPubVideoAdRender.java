/*
 * A MoPub video renderer that reuses one prebuilt layout rather than inflating: createAdView
 * ignores its context and parent and always returns the view passed to the constructor.
 */
package com.tornerel.ads.mediation.nativead;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.MoPubVideoNativeAdRenderer;

@Deprecated
public class MoPubVideoAdRender extends MoPubVideoNativeAdRenderer {

    private View mLayout;

    public MoPubVideoAdRender(@NonNull MediaViewBinder viewBinder, View layout) {
        super(viewBinder);
        this.mLayout = layout;
    }

    @Override
    @NonNull
    public View createAdView(@NonNull Context context, @Nullable ViewGroup parent) {
        return mLayout;
    }
}
