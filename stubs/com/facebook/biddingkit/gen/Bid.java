// A stand-in for Facebook Bidding Kit's Bid, used by helper/FacebookBidHelper and the Facebook
// native and rewarded adapters, not the vendor SDK.
package com.facebook.biddingkit.gen;

/**
 * A bid answer: placement id, price in cents and the payload to load the ad with.
 */
public class Bid {
    private final String mPlacementId;
    private final double mPrice;
    private final String mPayload;

    public Bid(String placementId, double price, String payload) {
        mPlacementId = placementId;
        mPrice = price;
        mPayload = payload;
    }

    public String getPlacementId() {
        return mPlacementId;
    }

    /**
     * The price in cents (eCPM * 100).
     */
    public double getPrice() {
        return mPrice;
    }

    public String getPayload() {
        return mPayload;
    }
}
