// A stand-in for Facebook Bidding Kit's RandomString, used by helper/FacebookBidHelper, not the
// vendor SDK.
package com.facebook.biddingkit.utils;

import java.util.UUID;

public class RandomString {

    /**
     * A fresh random id of 32 hex digits, used as an auction id.
     */
    public static String get() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
