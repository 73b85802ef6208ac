package com.tornerel.ads.core.api.listener;

import android.support.annotation.Nullable;

import com.tornerel.ads.core.api.ad.feedlist.Feed;

/**
 * The feed-list ad events an app listens to; shown, clicked and closed carry the feed concerned,
 * when it is known.
 */
public interface FeedAdListener {
    void onAdLoaded();

    void onAdShown(@Nullable Feed feed);

    void onAdClicked(@Nullable Feed feed);

    void onAdClosed(@Nullable Feed feed);

    void onAdFailedToLoad(AdError adError);
}
