package com.tornerel.ads.core.api.tracker.contentinfo;

/**
 * What a shown or clicked ad contained.
 */
public class AdContentInfo {
}
