// A stand-in for Facebook Bidding Kit's FacebookBidder, used by helper/FacebookBidHelper, not the
// vendor SDK.
package com.facebook.biddingkit.facebook.bidder;

import android.util.Log;

import com.facebook.biddingkit.gen.Bid;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;

/**
 * Answers a bid from its inputs alone, synchronously.
 * <ul>
 * <li>No bid (null) when the app id, placement id or bidder token is null or empty, or the
 *     placement id starts with "nofill".</li>
 * <li>Price in cents: 100 + floorMod((appId + "/" + placementId).hashCode(), 1000), so an eCPM
 *     from 1.00 to 10.99, the same for the same app and placement.</li>
 * <li>Payload: FORMAT + "|" + placementId + "|" + auctionId + "|" + priceCents, e.g.
 *     "NATIVE|123_456|ab12...|412"; the ad classes load it with withBid.</li>
 * </ul>
 */
public class FacebookBidder {
    private static final String TAG = "FacebookBidder";
    private final String mAppId;
    private final String mPlacementId;
    private final FacebookAdBidFormat mFormat;
    private final String mBidderToken;
    private volatile String mLastAuctionId;

    private FacebookBidder(Builder builder) {
        mAppId = builder.mAppId;
        mPlacementId = builder.mPlacementId;
        mFormat = builder.mFormat;
        mBidderToken = builder.mBidderToken;
    }

    public Bid requestBid(String auctionId) {
        if (isEmpty(mAppId) || isEmpty(mPlacementId) || isEmpty(mBidderToken)
                || mFormat == null || mPlacementId.startsWith("nofill")) {
            Log.d(TAG, "no bid for " + mPlacementId);
            return null;
        }
        int priceCents = 100 + Math.floorMod((mAppId + "/" + mPlacementId).hashCode(), 1000);
        String payload = mFormat.name() + "|" + mPlacementId + "|" + auctionId + "|" + priceCents;
        mLastAuctionId = auctionId;
        return new Bid(mPlacementId, priceCents, payload);
    }

    /**
     * Logs the win of the auction this bidder answered; other auction ids are logged as unknown.
     */
    public void notifyBidderWinner(String winnerName, Bid winnerBid, String auctionId) {
        Log.d(TAG, "bidder winner " + describe(auctionId));
    }

    public void notifyDisplayWinner(String winnerName, Bid winnerBid, String auctionId) {
        Log.d(TAG, "display winner " + describe(auctionId));
    }

    private String describe(String auctionId) {
        boolean known = auctionId != null && auctionId.equals(mLastAuctionId);
        return (known ? "" : "unknown auction ") + auctionId + " for " + mPlacementId;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static class Builder {
        private final String mAppId;
        private final String mPlacementId;
        private final FacebookAdBidFormat mFormat;
        private final String mBidderToken;

        public Builder(String appId, String placementId, FacebookAdBidFormat format,
                       String bidderToken) {
            mAppId = appId;
            mPlacementId = placementId;
            mFormat = format;
            mBidderToken = bidderToken;
        }

        /**
         * Accepted and ignored: this stand-in bids the same way in test mode.
         */
        public Builder setTestMode(boolean testMode) {
            return this;
        }

        public FacebookBidder build() {
            return new FacebookBidder(this);
        }
    }
}
