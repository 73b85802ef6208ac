/*
 * Holds one ad creative decoded from JSON: media URLs, an integer video type and action,
 * impression and click tracker URL lists, and event trackers for playback milestones. parse turns
 * a string into a JSONObject and hands it to fromJson, which fills a fresh instance. The find
 * methods then scan eventTrackers for the first tracker of one kind and return its URL list, or
 * null when none matches.
 */
package com.tornerel.ads.exchange.inner.creative;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdCreative {
    public int videoType;
    public String url;
    public String videoUrl;
    public String coverUrl;
    public String endCardUrl;
    public List<String> impTrackers;
    public List<String> clickTrackers;
    public List<EventTracker> eventTrackers;
    public int action;

    /**
     * Private, so instances come only from fromJson. The three lists start empty, so parsing can
     * append without null checks and an absent key leaves an empty list rather than null.
     */
    private AdCreative() {
        impTrackers = new ArrayList<>();
        clickTrackers = new ArrayList<>();
        eventTrackers = new ArrayList<>();
    }

    /**
     * fromJson stores optString's empty string for a missing videourl, so a missing key also reads
     * as no video here.
     */
    public boolean hasVideoUrl() {
        return !TextUtils.isEmpty(videoUrl);
    }

    /**
     * Returns the URL list of the first start tracker in list order, so later trackers of the same
     * kind are ignored. A null result means no such tracker, not an empty list. Each of the find
     * methods below follows the same rule for its own event kind.
     */
    public List<String> findStartTrackers() {
        for (EventTracker tracker : eventTrackers) {
            if (tracker.isStart()) {
                return tracker.urls;
            }
        }

        return null;
    }

    public List<String> findFirstQuartileTrackers() {
        for (EventTracker tracker : eventTrackers) {
            if (tracker.isFirstQuartile()) {
                return tracker.urls;
            }
        }

        return null;
    }

    public List<String> findMidpointTrackers() {
        for (EventTracker tracker : eventTrackers) {
            if (tracker.isMidpoint()) {
                return tracker.urls;
            }
        }

        return null;
    }

    public List<String> findThirdQuartileTrackers() {
        for (EventTracker tracker : eventTrackers) {
            if (tracker.isThirdQuartile()) {
                return tracker.urls;
            }
        }

        return null;
    }

    public List<String> findCompleteTrackers() {
        for (EventTracker tracker : eventTrackers) {
            if (tracker.isComplete()) {
                return tracker.urls;
            }
        }

        return null;
    }

    public List<String> findPauseTrackers() {
        for (EventTracker tracker : eventTrackers) {
            if (tracker.isPause()) {
                return tracker.urls;
            }
        }

        return null;
    }

    public List<String> findResumeTrackers() {
        for (EventTracker tracker : eventTrackers) {
            if (tracker.isResume()) {
                return tracker.urls;
            }
        }

        return null;
    }

    /**
     * Returns null only when building the JSONObject throws, as it does for malformed or null
     * input; the exception is printed and swallowed. Otherwise it returns fromJson's result, which
     * is never null.
     */
    public static AdCreative parse(String jsonString) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonObject != null)
            return fromJson(jsonObject);
        else
            return null;
    }


    /**
     * Missing scalar keys fall back to optInt's 0 and optString's empty string. An absent tracker
     * array leaves its list empty; the other lists are still read.
     */
    public static AdCreative fromJson(JSONObject jsonObject) {
        AdCreative adCreative = new AdCreative();
        // Anything thrown inside is printed and swallowed, so a caller can receive an instance
        // filled only up to the failing step.
        try {
            adCreative.videoType = jsonObject.optInt("videotype");
            adCreative.url = jsonObject.optString("url");
            adCreative.videoUrl = jsonObject.optString("videourl");
            adCreative.coverUrl = jsonObject.optString("coverurl");
            adCreative.endCardUrl = jsonObject.optString("endcardurl");
            adCreative.action = jsonObject.optInt("action");

            JSONArray jsonArray;
            int length;

            jsonArray = jsonObject.optJSONArray("imptrackers");
            // optJSONArray returns null for a missing or non-array key, read as no trackers.
            length = jsonArray == null ? 0 : jsonArray.length();
            for (int i = 0; i < length; ++i) {
                // Every index is read with optString, so no entry is skipped and the list keeps
                // the array's order and length.
                String url = jsonArray.optString(i);
                adCreative.impTrackers.add(url);
            }

            jsonArray = jsonObject.optJSONArray("clicktrackers");
            length = jsonArray == null ? 0 : jsonArray.length();
            for (int i = 0; i < length; ++i) {
                String url = jsonArray.optString(i);
                adCreative.clickTrackers.add(url);
            }

            jsonArray = jsonObject.optJSONArray("eventtrackers");
            length = jsonArray == null ? 0 : jsonArray.length();
            for (int i = 0; i < length; ++i) {
                // An element that isn't an object comes back from optJSONObject as null, and that
                // null is passed to EventTracker.fromJson unchanged.
                JSONObject json = jsonArray.optJSONObject(i);
                EventTracker tracker = EventTracker.fromJson(json);
                adCreative.eventTrackers.add(tracker);
            }

        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return adCreative;
    }

}
