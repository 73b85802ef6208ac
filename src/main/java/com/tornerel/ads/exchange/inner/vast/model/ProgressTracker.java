package com.tornerel.ads.exchange.inner.vast.model;

public class ProgressTracker extends TrackingUrl {
    private final float offset;

    /**
     * offset is the played fraction of the video: 0.25f, 0.5f or 0.75f for the quartile events.
     */
    public ProgressTracker(float offset, String url) {
        super(url);
        this.offset = offset;
    }

    public float getOffset() {
        return offset;
    }
}
