/*
 * Holds one event's fields, read through getters and filled only through Builder, since the
 * constructor is private. TrackingReporter takes these from Dispatcher and turns each into JSON.
 */
package com.tornerel.ads.core.internal.report;

/**
 * One tracked event, as ReportHelper.getEventJson sends it.
 */
public class ReportData {
    /**
     * Fields the builder leaves unset keep Java defaults: null for the strings and 0 for
     * orgNetworkId, rewardVideo and ecpm.
     */
    private String eventType;
    private String eventId;
    private String adId;
    private String medId;
    private String adName;
    private String medName;
    private String result;
    private String subResult;
    private int orgNetworkId;
    private int rewardVideo;
    private float ecpm;

    private ReportData() {
    }

    public String getEventType() {
        return eventType;
    }

    public String getEventId() {
        return eventId;
    }

    public String getAdId() {
        return adId;
    }

    public String getMedId() {
        return medId;
    }

    public String getAdName() {
        return adName;
    }

    public String getMedName() {
        return medName;
    }

    public String getResult() {
        return result;
    }

    public String getSubResult() {
        return subResult;
    }

    public int getOrgNetworkId() {
        return orgNetworkId;
    }

    public int getRewardVideo() {
        return rewardVideo;
    }

    public float getEcpm() {
        return ecpm;
    }

    /**
     * Each builder wraps a single instance made up front. Setters write straight into it and
     * return the builder for chaining, and a repeated setter call overwrites the earlier value.
     */
    public static class Builder {
        private final ReportData data = new ReportData();

        public Builder setEventType(String eventType) {
            data.eventType = eventType;
            return this;
        }

        public Builder setEventId(String eventId) {
            data.eventId = eventId;
            return this;
        }

        public Builder setAdId(String adId) {
            data.adId = adId;
            return this;
        }

        public Builder setAdName(String adName) {
            data.adName = adName;
            return this;
        }

        public Builder setResult(String result) {
            data.result = result;
            return this;
        }

        public Builder setMedId(String medId) {
            data.medId = medId;
            return this;
        }

        public Builder setMedName(String medName) {
            data.medName = medName;
            return this;
        }

        public Builder setOrgNetworkId(int orgNetworkId) {
            data.orgNetworkId = orgNetworkId;
            return this;
        }

        public Builder setEcpm(float ecpm) {
            data.ecpm = ecpm;
            return this;
        }

        /**
         * Returns that same instance, not a copy. A setter called after build changes the built
         * event too, and two builds return one object.
         */
        public ReportData build() {
            return data;
        }
    }
}
