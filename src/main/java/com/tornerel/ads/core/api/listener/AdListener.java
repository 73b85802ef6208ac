package com.tornerel.ads.core.api.listener;

/**
 * The ad events an app listens to.
 */
public interface AdListener {
    void onAdLoaded();

    void onAdShown();

    void onAdClicked();

    void onAdClosed();

    void onAdFailedToLoad(AdError adError);
}
