/*
 * Reads one event tracker object from JSON and answers which VAST event it names. fromJson fills
 * the fields, and each is* check compares the event name exactly and is case-sensitive.
 */
package com.tornerel.ads.exchange.inner.creative;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One entry of a creative's "eventtrackers": {"event": "start", "urls": ["..."]}. The event names
 * are VAST's: start, firstQuartile, midpoint, thirdQuartile, complete, pause, resume.
 */
public class EventTracker {
    public String event;
    public List<String> urls = new ArrayList<>();

    public static EventTracker fromJson(JSONObject jsonObject) {
        EventTracker tracker = new EventTracker();
        // A missing "event" becomes an empty string, so every is* check returns false.
        tracker.event = jsonObject.optString("event");
        // A missing or non-array "urls" leaves the list empty rather than null.
        JSONArray jsonArray = jsonObject.optJSONArray("urls");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); ++i) {
                // Each entry is added in array order, duplicates included.
                tracker.urls.add(jsonArray.optString(i));
            }
        }
        return tracker;
    }

    public boolean isStart() {
        return "start".equals(event);
    }

    public boolean isFirstQuartile() {
        return "firstQuartile".equals(event);
    }

    public boolean isMidpoint() {
        return "midpoint".equals(event);
    }

    public boolean isThirdQuartile() {
        return "thirdQuartile".equals(event);
    }

    public boolean isComplete() {
        return "complete".equals(event);
    }

    public boolean isPause() {
        return "pause".equals(event);
    }

    public boolean isResume() {
        return "resume".equals(event);
    }
}
