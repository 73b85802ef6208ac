package com.tornerel.ads.core.internal.listener;

import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.HeaderBiddingResponse;

/**
 * Header-bidding results inside the SDK, by med id.
 */
public interface InnerHeaderBiddingListener {
    void onHeaderBiddingSuccess(String medId, HeaderBiddingResponse response);

    void onHeaderBiddingFailed(String medId, AdError adError);
}
