/*
 * Declares the operations every ad loader offers over adapters of type T: configuring the ad unit
 * and listeners, querying adapters and line items, reporting ready and loading state,
 * starting a load round and resetting.
 */
package com.tornerel.ads.core.internal.loader2;

import com.tornerel.ads.core.internal.adapter.AdAdapter;
import com.tornerel.ads.core.internal.adconfig.AdUnit;
import com.tornerel.ads.core.internal.adconfig.LineItem;
import com.tornerel.ads.core.internal.listener.InnerAdListener;
import com.tornerel.ads.core.internal.listener.InnerFeedAdListener;

import java.util.List;

public abstract class AdLoader<T extends AdAdapter> {

    public abstract void setAdUnit(AdUnit adUnit);

    public abstract void setAdLoadListener(InnerAdListener listener);

    public abstract void setAdEventListener(InnerFeedAdListener adEventListener);

    public abstract List<T> getAllAdapters();

    public abstract T getCurrentAdapter();

    public abstract LineItem findLineItem(String medId);

    public abstract boolean isReady();

    public abstract boolean isLoading();

    public abstract void loadAd();

    public abstract void reset();
}
