/*
 * Loads native ads only and turns the current one into a View. createAd accepts only CustomNative
 * adapters and passes them the network configs plus the three layout fields, which the setters
 * keep mutually exclusive. Every view getter replaces a null context with the loader's own and
 * remembers the current ad in cachedAd. When no ad is current, the getter falls back to that
 * remembered ad, so a view can still be built after the current ad is gone. The getters return
 * null only when neither ad exists.
 */
package com.tornerel.ads.core.internal.loader;

import android.content.Context;
import android.view.View;

import com.tornerel.ads.core.api.ad.nativead.layout.INativeAdLayoutPolicy;
import com.tornerel.ads.core.api.ad.nativead.layout.MultiStyleNativeAdLayout;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.custom.CustomNative;
import com.tornerel.ads.core.internal.adapter.AdAdapter;
import com.tornerel.ads.core.internal.adapter.NativeBase;
import com.tornerel.ads.core.internal.adconfig.AdType;
import com.tornerel.ads.core.internal.adconfig.LineItem;

public class NativeLoader extends AdLoader2<NativeBase> {
    private NativeAdLayout nativeAdLayout;
    private INativeAdLayoutPolicy nativeAdLayoutPolicy;
    private MultiStyleNativeAdLayout multiStyleNativeAdLayout;
    /**
     * The last ad a view getter built a view for; it is only overwritten by a newer current ad and
     * never cleared here.
     */
    private NativeBase cachedAd;

    public NativeLoader(Context context) {
        super(context);
        this.tag = AdType.Native.getLabel();
    }

    /**
     * Clears the policy and multi-style layout with an error log for each one that was set, so the
     * last setter called decides the layout.
     */
    public void setNativeAdLayout(NativeAdLayout layout) {
        if (nativeAdLayoutPolicy != null) {
            nativeAdLayoutPolicy = null;
            LogUtil.e(tag, "NativeAdLayout Will Override NativeAdLayoutPolicy");
        }
        if (multiStyleNativeAdLayout != null) {
            multiStyleNativeAdLayout = null;
            LogUtil.e(tag, "NativeAdLayout Will Override MultiStyleNativeAdLayout");
        }
        this.nativeAdLayout = layout;
    }

    public void setNativeAdLayoutPolicy(INativeAdLayoutPolicy nativeAdLayoutPolicy) {
        if (nativeAdLayout != null) {
            nativeAdLayout = null;
            LogUtil.e(tag, "NativeAdLayoutPolicy Will Override NativeAdLayout");
        }
        if (multiStyleNativeAdLayout != null) {
            multiStyleNativeAdLayout = null;
            LogUtil.e(tag, "NativeAdLayoutPolicy Will Override MultiStyleNativeAdLayout");
        }
        this.nativeAdLayoutPolicy = nativeAdLayoutPolicy;
    }

    public void setMultiStyleNativeAdLayout(MultiStyleNativeAdLayout layout) {
        if (nativeAdLayout != null) {
            nativeAdLayout = null;
            LogUtil.e(tag, "MultiStyleNativeAdLayout Will Override NativeAdLayout");
        }
        if (nativeAdLayoutPolicy != null) {
            nativeAdLayoutPolicy = null;
            LogUtil.e(tag, "MultiStyleNativeAdLayout Will Override NativeAdLayoutPolicy");
        }
        this.multiStyleNativeAdLayout = layout;
    }

    @Override
    protected AdAdapter createAd(LineItem lineItem) {
        AdAdapter ad = super.createAd(lineItem);
        if (ad instanceof CustomNative) {
            CustomNative customNative = (CustomNative) ad;
            // Each layout field goes to its own overload; at most one of them is non-null.
            customNative.setNativeAdLayout(nativeAdLayout);
            customNative.setNativeAdLayout(nativeAdLayoutPolicy);
            customNative.setNativeAdLayout(multiStyleNativeAdLayout);
            customNative.setNetworkConfigs(networkConfigs);
            return ad;
        }
        // A null adapter returns null silently; any other kind is logged as a config error and
        // dropped.
        if (ad != null) {
            LogUtil.e(tag, "LineItem AdType Is Not Native, Check Your LineItem Config On Web");
        }
        return null;
    }

    public View getNativeView() {
        return getNativeViewWithContext(context);
    }

    public View getNativeViewWithContext(Context context) {
        if (context == null) {
            context = this.context;
        }
        NativeBase currentAd = getCurrentAd();
        if (currentAd != null) {
            // Remembered before the view is built, so the fallback branch can serve this ad on
            // later calls when no ad is current.
            cachedAd = currentAd;
            return currentAd.innerGetAdView(context);
        } else {
            // Fall back to the last ad that was handed out
            NativeBase cachedAd = this.cachedAd;
            if (cachedAd != null) {
                return cachedAd.innerGetAdView(context);
            } else {
                return null;
            }
        }
    }

    /**
     * Uses the loader's own context with the given layout.
     */
    public View getNativeViewWithLayout(NativeAdLayout nativeAdLayout) {
        return getNativeView(context, nativeAdLayout);
    }

    /**
     * Unlike MixViewLoader.getView, the layout is passed through even when null, always to the
     * two-argument overload.
     */
    public View getNativeView(Context context, NativeAdLayout nativeAdLayout) {
        if (context == null) {
            context = this.context;
        }
        NativeBase currentAd = getCurrentAd();
        if (currentAd != null) {
            cachedAd = currentAd;
            return currentAd.innerGetAdView(context, nativeAdLayout);
        } else {
            NativeBase cachedAd = this.cachedAd;
            if (cachedAd != null) {
                return cachedAd.innerGetAdView(context, nativeAdLayout);
            } else {
                return null;
            }
        }
    }
}
