/*
 * An immutable bid result holding a single eCPM value; an adapter fills it through the nested
 * builder and passes it to HeaderBiddingListener.onBidSuccess.
 */
package com.tornerel.ads.core.api.listener;

/**
 * A bid: the eCPM it offers.
 */
public class HeaderBiddingResponse {
    private final double ecpm;

    /**
     * Static factory named like the class; each call gives a fresh builder.
     */
    public static Builder Builder() {
        return new Builder();
    }

    private HeaderBiddingResponse(Builder builder) {
        ecpm = builder.ecpm;
    }

    public double getECPM() {
        return ecpm;
    }

    @Override
    public String toString() {
        return "HeaderBiddingResponse eCPM is " + ecpm;
    }

    public static class Builder {
        /**
         * Stays 0.0 when setECPM is never called, so build() still succeeds.
         */
        private double ecpm;

        public Builder setECPM(double ecpm) {
            this.ecpm = ecpm;
            return this;
        }

        public HeaderBiddingResponse build() {
            return new HeaderBiddingResponse(this);
        }
    }
}
