package com.tornerel.ads.core.api.ad.feedlist;

import com.tornerel.ads.core.api.tracker.contentinfo.AdContentInfo;

/**
 * What a shown or clicked feed contained.
 */
public class FeedData extends AdContentInfo {
}
