package com.tornerel.ads.core.custom;

import android.content.Context;

import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.internal.adapter.FeedAd;

/**
 * The base a feed-list adapter extends; T is its network's ad object.
 */
public abstract class CustomFeedList<T> extends FeedAd<T> {

    public CustomFeedList(Context context, ILineItem lineItem) {
        super(context, lineItem);
    }
}
