package com.tornerel.ads.core.internal.listener;

import android.support.annotation.Nullable;

import com.tornerel.ads.core.api.ad.feedlist.Feed;

/**
 * The ad events with the feed they concern.
 */
public interface InnerFeedAdListener extends InnerAdListener {
    void onAdShown(String medId, @Nullable Feed feed);

    void onAdClicked(String medId, @Nullable Feed feed);

    void onAdClosed(String medId, @Nullable Feed feed);
}
