package com.tornerel.ads.core.api.ad.feedlist;

/**
 * The kind of creative a native or feed ad carries; it picks the layout of a
 * MultiStyleNativeAdLayout.
 */
public enum FeedType {
    LARGE_IMAGE,
    VIDEO,
    UNKNOWN
}
