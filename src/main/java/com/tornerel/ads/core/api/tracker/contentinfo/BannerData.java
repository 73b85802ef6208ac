package com.tornerel.ads.core.api.tracker.contentinfo;

/**
 * What a shown or clicked banner contained.
 */
public class BannerData extends AdContentInfo {
}
