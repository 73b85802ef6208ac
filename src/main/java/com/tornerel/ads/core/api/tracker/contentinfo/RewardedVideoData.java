package com.tornerel.ads.core.api.tracker.contentinfo;

/**
 * What a shown or clicked rewarded video contained.
 */
public class RewardedVideoData extends AdContentInfo {
}
