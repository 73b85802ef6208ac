package com.tornerel.ads.core.api.ad.nativead.layout;

import com.tornerel.ads.core.api.ad.feedlist.FeedType;
import com.tornerel.ads.core.api.model.ILineItem;

import java.util.EnumMap;
import java.util.Map;

/**
 * One layout per kind of creative, e.g. one for video ads and one for large-image ads.
 */
public class MultiStyleNativeAdLayout {
    private final Map<FeedType, NativeAdLayout> mLayouts = new EnumMap<>(FeedType.class);

    public MultiStyleNativeAdLayout setLayout(FeedType feedType, NativeAdLayout layout) {
        mLayouts.put(feedType, layout);
        return this;
    }

    /**
     * The layout set for feedType, or null when there is none.
     */
    public NativeAdLayout getLayout(FeedType feedType, ILineItem lineItem) {
        return mLayouts.get(feedType);
    }
}
