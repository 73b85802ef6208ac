package com.tornerel.ads.core.api.tracker.contentinfo;

/**
 * What a shown or clicked native ad contained.
 */
public class NativeData extends AdContentInfo {
}
