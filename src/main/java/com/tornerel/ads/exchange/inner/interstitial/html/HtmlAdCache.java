package com.tornerel.ads.exchange.inner.interstitial.html;

import java.util.HashMap;
import java.util.Map;

/**
 * Loaded ad views, keyed by their markup, waiting for InterstitialActivity. Used on the main
 * thread only.
 */
public class HtmlAdCache {
    private static final HtmlAdCache instance = new HtmlAdCache();
    private final Map<String, HtmlAdView> views = new HashMap<>();

    public static HtmlAdCache getInstance() {
        return instance;
    }

    public void put(String markup, HtmlAdView view) {
        views.put(markup, view);
    }

    /**
     * The view is shown once, so it leaves the cache when taken.
     */
    public HtmlAdView remove(String markup) {
        return views.remove(markup);
    }
}
