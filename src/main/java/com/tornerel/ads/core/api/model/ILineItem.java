/*
 * A read-only view of a line item's settings (network, priority, eCPM, banner size, timeouts and
 * server extras) that adapters read while loading.
 */
package com.tornerel.ads.core.api.model;

import java.util.Map;

/**
 * A line item as the adapters see it.
 */
public interface ILineItem {
    String getName();

    BannerAdSize getBannerAdSize();

    int getBannerRefreshInterval();

    Network getNetwork();

    Map<String, String> getServerExtras();

    int getPriority();

    float getEcpm();

    boolean isHeaderBidding();

    int getRequestTimeOut();

    int getHeaderBiddingTimeOut();
}
