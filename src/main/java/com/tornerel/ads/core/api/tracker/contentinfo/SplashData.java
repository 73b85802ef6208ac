package com.tornerel.ads.core.api.tracker.contentinfo;

/**
 * What a shown or clicked splash contained.
 */
public class SplashData extends AdContentInfo {
}
