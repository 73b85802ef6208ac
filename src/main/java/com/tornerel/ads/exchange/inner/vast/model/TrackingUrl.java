/*
 * Holds one tracker URL; the base of the VAST event and progress trackers.
 */
package com.tornerel.ads.exchange.inner.vast.model;

public class TrackingUrl {
    private final String url;

    public TrackingUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
