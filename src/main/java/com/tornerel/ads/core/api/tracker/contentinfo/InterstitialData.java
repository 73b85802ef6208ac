package com.tornerel.ads.core.api.tracker.contentinfo;

/**
 * What a shown or clicked interstitial contained.
 */
public class InterstitialData extends AdContentInfo {
}
