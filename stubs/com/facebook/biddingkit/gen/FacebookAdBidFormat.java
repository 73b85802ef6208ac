// A stand-in for Facebook Bidding Kit's FacebookAdBidFormat, used by the Facebook native and
// rewarded adapters and helper/FacebookBidHelper, not the vendor SDK.
package com.facebook.biddingkit.gen;

/**
 * The ad type a bid is for; its name opens the bid payload.
 */
public enum FacebookAdBidFormat {
    NATIVE,
    NATIVE_BANNER,
    REWARDED_VIDEO
}
