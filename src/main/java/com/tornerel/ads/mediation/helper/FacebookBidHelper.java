/*
 * Runs Facebook header bidding off the caller's thread on a shared cached pool. Each bid builds a
 * FacebookBidder from the line item's app and placement ids, a cached bidder token and the
 * configured test mode, then requests a bid under a random auction id. A successful bid is handed
 * to the caller as a BidResponse before the eCPM is reported to the listener. notifyWin later uses
 * that same bidder and auction id to send the winner notifications. init should run first to set
 * up BiddingKit.
 */
package com.tornerel.ads.mediation.helper;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.BidderTokenProvider;
import com.facebook.biddingkit.bridge.BiddingKit;
import com.facebook.biddingkit.facebook.bidder.FacebookBidder;
import com.facebook.biddingkit.gen.Bid;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.facebook.biddingkit.utils.RandomString;
import com.tornerel.ads.core.api.ad.networkconfig.NetworkConfigs;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.HeaderBiddingListener;
import com.tornerel.ads.core.api.listener.HeaderBiddingResponse;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.mediation.networkconfig.FacebookGlobalConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FacebookBidHelper {
    private static final String TAG = "FacebookBidHelper";
    /**
     * Fetched lazily on the first bidding run and reused while non-empty.
     */
    private static String sFacebookBidToken;
    /**
     * A cached pool creates threads as needed and reuses idle ones. Both bidding and win
     * notification run on it.
     */
    private static ExecutorService mThreadPool = Executors.newCachedThreadPool();

    public static void init(Context context) {
        FacebookGlobalConfig facebookGlobalConfig = NetworkConfigs
                .getGlobalNetworkConfig(FacebookGlobalConfig.class);
        LogUtil.d(TAG, facebookGlobalConfig != null ?
                "Has FacebookGlobalConfig" : "Don't Has FacebookGlobalConfig");
        // A missing FacebookGlobalConfig means debug build is off.
        boolean isDebugBuild = (facebookGlobalConfig != null &&
                facebookGlobalConfig.isBidDebugBuild());
        LogUtil.d(TAG, "isBidDebugBuild: " + isDebugBuild);
        BiddingKit.init(context.getApplicationContext());
        BiddingKit.setDebugBuild(isDebugBuild);
    }

    public static void doHeaderBidding(final Context context,
                                       final ILineItem lineItem,
                                       final FacebookAdBidFormat adBidFormat,
                                       final HeaderBiddingListener listener,
                                       final BidSuccessCallback callback) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The token is fetched on the pool thread, so the blocking call never runs on the
                // caller's thread.
                if (TextUtils.isEmpty(sFacebookBidToken)) {
                    sFacebookBidToken = BidderTokenProvider.getBidderToken(context);
                    LogUtil.d(TAG, "FacebookBidToken: " + sFacebookBidToken);
                }

                // The config is read again on each bid, so a later change to test mode applies to
                // the next request.
                FacebookGlobalConfig facebookGlobalConfig = NetworkConfigs
                        .getGlobalNetworkConfig(FacebookGlobalConfig.class);
                LogUtil.d(TAG, facebookGlobalConfig != null ?
                        "Has FacebookGlobalConfig" : "Don't Has FacebookGlobalConfig");
                boolean isBidTestMode = (facebookGlobalConfig != null &&
                        facebookGlobalConfig.isBidTestMode());
                LogUtil.d(TAG, "isBidTestMode: " + isBidTestMode);

                FacebookBidder facebookBidder = (FacebookBidder) new FacebookBidder.Builder(
                        FacebookHelper.getAppId(lineItem.getServerExtras()),
                        FacebookHelper.getPlacementId(lineItem.getServerExtras()), adBidFormat,
                        sFacebookBidToken)
                        .setTestMode(isBidTestMode)
                        .build();
                // The auction id links this request to the later winner notifications through
                // BidResponse.
                String auctionId = RandomString.get();
                Bid bid = facebookBidder.requestBid(auctionId);
                if (bid != null) {
                    // The callback gets the BidResponse before onBidSuccess, so the caller already
                    // holds it when the listener reacts. Both run on the pool thread.
                    callback.onSuccess(BidResponse.Builder()
                            .setBidder(facebookBidder)
                            .setBid(bid)
                            .setAuctionId(auctionId)
                            .build());
                    listener.onBidSuccess(HeaderBiddingResponse.Builder()
                            .setECPM(bid.getPrice() / 100.0)
                            .build());
                } else {
                    // A null bid is reported as NO_FILL.
                    listener.onBidFailed(AdError.NO_FILL()
                            .appendError("Request Bid Failed"));
                }
            }
        });
    }

    /**
     * A null response does nothing. Otherwise both notifications run on the pool with the auction
     * id of the original request.
     */
    public static void notifyWin(final BidResponse bidResponse) {
        if (bidResponse != null) {
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    bidResponse.getBidder().notifyBidderWinner("", null, bidResponse.getAuctionId());
                    bidResponse.getBidder().notifyDisplayWinner("", null, bidResponse.getAuctionId());
                }
            });
        }
    }

    /**
     * Getters read straight from the retained builder, so a setter called on that builder after
     * build still changes this response.
     */
    public static class BidResponse {
        private Builder mBuilder;

        private BidResponse(Builder builder) {
            this.mBuilder = builder;
        }

        /**
         * This is a factory method named like the nested class, and it is the only way to create a
         * Builder, since the constructor is private.
         */
        public static Builder Builder() {
            return new Builder();
        }

        public FacebookBidder getBidder() {
            return mBuilder.mBidder;
        }

        public Bid getBid() {
            return mBuilder.mBid;
        }

        public String getAuctionId() {
            return mBuilder.mAuctionId;
        }

        public static class Builder {
            private FacebookBidder mBidder;
            private Bid mBid;
            private String mAuctionId;

            private Builder() {}

            public Builder setBidder(FacebookBidder bidder) {
                mBidder = bidder;
                return this;
            }

            public Builder setBid(Bid bid) {
                mBid = bid;
                return this;
            }

            public Builder setAuctionId(String auctionId) {
                mAuctionId = auctionId;
                return this;
            }

            public BidResponse build() {
                return new BidResponse(this);
            }
        }
    }

    public interface BidSuccessCallback {
        void onSuccess(BidResponse response);
    }
}
