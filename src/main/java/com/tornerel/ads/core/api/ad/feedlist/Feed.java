package com.tornerel.ads.core.api.ad.feedlist;

import android.view.View;

import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.internal.adapter.FeedAd;

import java.util.List;

/**
 * One item of a feed-list ad: the network's ad object and the adapter that builds its view.
 */
public class Feed<T> {
    private final FeedAd<T> mOwner;
    private final T mOriginData;

    public Feed(FeedAd<T> owner, T originData) {
        mOwner = owner;
        mOriginData = originData;
    }

    /**
     * The item's view, built from the layout set on the loader.
     */
    public View getView() {
        return mOwner.innerGetView(mOriginData);
    }

    /**
     * The item's view, built from the given layout.
     */
    public View getView(NativeAdLayout layout) {
        return mOwner.innerGetView(mOriginData, layout);
    }

    public T getOriginData() {
        return mOriginData;
    }

    /**
     * The feed that wraps origin, or null when none does.
     */
    public static <T> Feed<T> findFeed(T origin, List<Feed<T>> feeds) {
        for (Feed<T> feed : feeds) {
            if (feed.mOriginData == origin) {
                return feed;
            }
        }
        return null;
    }
}
