/*
 * Declares the abstract contract every ad adapter implements: it takes an ad listener and a
 * header-bidding listener, answers whether it can load or bid, starts a load or a bid, reports
 * readiness for each, accepts an updated line item, exposes its AdLoadStatus and the ready line
 * item, and can be destroyed.
 */
package com.tornerel.ads.core.internal.adapter;

import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.internal.listener.InnerAdListener;
import com.tornerel.ads.core.internal.listener.InnerHeaderBiddingListener;

public abstract class AdAdapter {

    public abstract void setAdListener(InnerAdListener adListener);

    public abstract void setHeaderBiddingListener(InnerHeaderBiddingListener headerBiddingListener);

    public abstract void innerDestroy();

    public abstract boolean innerCanLoad();

    public abstract boolean innerLoadAd();

    public abstract boolean innerIsReady();

    public abstract boolean innerCanHeaderBidding();

    public abstract void updateLineItem(ILineItem lineItem);

    public abstract boolean innerHeaderBidding();

    public abstract boolean innerIsHeaderBiddingReady();

    public abstract AdLoadStatus getStatus();

    public abstract ILineItem getReadyLineItem();
}
