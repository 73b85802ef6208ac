package com.tornerel.ads.core.internal.loader;

import android.content.Context;

import com.tornerel.ads.core.api.ad.feedlist.Feed;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.adapter.AdAdapter;

/**
 * The loader base of the interstitial, native, rewarded, splash and mix loaders: BaseAdLoader's
 * pipeline with a log tag, the loaded ad, a hook to attach its view and a hook on each load.
 */
abstract class AdLoader2<T extends AdAdapter> extends BaseAdLoader<T> {
    protected String tag;

    AdLoader2(Context context) {
        super(context);
    }

    public void load() {
        loadAd();
    }

    /**
     * Loads again after the ad of this line item was used; a round reloads what is not ready.
     */
    public void loadAd(String medId) {
        LogUtil.d(tag, "loadAd, LineItem: " + medId);
        loadAd();
    }

    protected T getLoadedAd() {
        return getCurrentAd();
    }

    /**
     * Runs on the main thread when an ad has loaded, before the app hears of it.
     */
    protected void attachAdView() {
    }

    @Override
    protected void onRenderView() {
        attachAdView();
    }

    @Override
    public void onAdLoaded(String medId) {
        onAdLoaded(medId, null);
    }

    protected void onAdLoaded(String medId, Feed feed) {
        super.onAdLoaded(medId);
    }
}
