package com.tornerel.ads.exchange.inner.vast.model;

public class EventTracker extends TrackingUrl {
    /**
     * The type of a VAST "start" tracking event.
     */
    public static final int START = 0;

    private final int type;

    public EventTracker(int type, String url) {
        super(url);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
