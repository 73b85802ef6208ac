/*
 * Routes video player events to the ad listener registered under the ad's payload string, through
 * one shared instance. An ad registers before it plays and unregisters when done. Each notify
 * looks up the key and does nothing when no listener is registered.
 */
package com.tornerel.ads.exchange.inner.vast;

import com.tornerel.ads.exchange.ExchangeRewardedVideoAd;
import com.tornerel.ads.exchange.ExchangeRewardedVideoAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Carries the player's events to the ad that started it, keyed by the ad's payload string.
 */
public class AdCallbackManager {
    private static final AdCallbackManager instance = new AdCallbackManager();
    /**
     * Key is the payload string, so two ads with identical payloads share one entry.
     */
    private final Map<String, ExchangeRewardedVideoAdListener> listeners = new HashMap<>();

    public static AdCallbackManager getInstance() {
        return instance;
    }

    /**
     * A second registration under the same key replaces the first listener.
     */
    public synchronized void registerListener(String key, ExchangeRewardedVideoAdListener listener) {
        listeners.put(key, listener);
    }

    public synchronized void unregisterListener(String key) {
        listeners.remove(key);
    }

    /**
     * The lock covers only the lookup; listeners run outside it, on the caller's thread.
     */
    private synchronized ExchangeRewardedVideoAdListener find(String key) {
        return listeners.get(key);
    }

    public void notifyAdShown(String key) {
        ExchangeRewardedVideoAdListener listener = find(key);
        if (listener != null) {
            listener.onAdShown();
        }
    }

    public void notifyAdClicked(String key) {
        ExchangeRewardedVideoAdListener listener = find(key);
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    public void notifyAdClosed(String key) {
        ExchangeRewardedVideoAdListener listener = find(key);
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    public void notifyVideoStart(String key) {
        ExchangeRewardedVideoAdListener listener = find(key);
        if (listener != null) {
            listener.onVideoStart();
        }
    }

    public void notifyVideoCompleted(String key) {
        ExchangeRewardedVideoAdListener listener = find(key);
        if (listener != null) {
            listener.onVideoCompleted();
        }
    }

    public void notifyRewarded(String key, ExchangeRewardedVideoAd.RewardItem rewardItem) {
        ExchangeRewardedVideoAdListener listener = find(key);
        if (listener != null) {
            listener.onRewarded(rewardItem);
        }
    }
}
