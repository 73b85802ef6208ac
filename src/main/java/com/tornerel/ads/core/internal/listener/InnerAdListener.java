package com.tornerel.ads.core.internal.listener;

import com.tornerel.ads.core.api.listener.AdError;

/**
 * Ad events inside the SDK, each with the med id of the line item it comes from; a loader hears
 * them from its strategy when the app listens without feeds.
 */
public interface InnerAdListener {
    void onAdLoaded(String medId);

    void onAdShown(String medId);

    void onAdClicked(String medId);

    void onAdClosed(String medId);

    void onAdFailedToLoad(String medId, AdError adError);
}
