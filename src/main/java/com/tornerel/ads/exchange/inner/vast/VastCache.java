package com.tornerel.ads.exchange.inner.vast;

import com.tornerel.ads.exchange.inner.vast.model.VastAd;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Parsed VAST ads, keyed by the VAST text. The rewarded video stores a VastAd, the VAST
 * interstitial a VastAdInfo; get returns what was stored under the key.
 */
public class VastCache {
    private static final VastCache instance = new VastCache();
    private final Map<String, Object> ads = new ConcurrentHashMap<>();

    public static VastCache getInstance() {
        return instance;
    }

    public void put(String key, VastAd vastAd) {
        ads.put(key, vastAd);
    }

    public void put(String key, VastAdInfo vastAdInfo) {
        ads.put(key, vastAdInfo);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) ads.get(key);
    }

    /**
     * The ad to play, whichever of the two was stored.
     */
    public VastAd getVastAd(String key) {
        Object ad = ads.get(key);
        if (ad instanceof VastAdInfo) {
            return ((VastAdInfo) ad).getVastAd();
        }
        return (VastAd) ad;
    }
}
