package com.tornerel.ads.core.api.listener;

/**
 * How an adapter reports its bid.
 */
public interface HeaderBiddingListener {
    void onBidSuccess(HeaderBiddingResponse response);

    void onBidFailed(AdError adError);
}
