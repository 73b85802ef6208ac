package com.tornerel.ads.exchange.inner.vast.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A VAST InLine linear ad, as VastParser reads it.
 */
public class VastAd {
    String mediaUrl;
    String clickUrl;
    final List<TrackingUrl> impressionTrackers = new ArrayList<>();
    final List<EventTracker> startTrackers = new ArrayList<>();
    final List<ProgressTracker> quartileTrackers = new ArrayList<>();
    final List<TrackingUrl> completeTrackers = new ArrayList<>();
    final List<TrackingUrl> closeTrackers = new ArrayList<>();

    /**
     * The URL of the first video MediaFile: the file that is downloaded and played. Null when the
     * ad has none.
     */
    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public List<TrackingUrl> getImpressionTrackers() {
        return impressionTrackers;
    }

    public List<EventTracker> getStartTrackers() {
        return startTrackers;
    }

    public List<ProgressTracker> getQuartileTrackers() {
        return quartileTrackers;
    }

    public List<TrackingUrl> getCompleteTrackers() {
        return completeTrackers;
    }

    public List<TrackingUrl> getCloseTrackers() {
        return closeTrackers;
    }
}
