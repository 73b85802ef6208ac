/*
 * Callbacks an ad sends to the app as it loads, shows, is clicked and closes.
 */
package com.tornerel.ads.exchange;

public interface ExchangeAdListener {
    void onAdLoaded();

    void onAdFailedToLoad(ExchangeAdError error);

    void onAdShown();

    void onAdClicked();

    void onAdClosed();
}
