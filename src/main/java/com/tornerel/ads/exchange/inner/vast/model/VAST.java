package com.tornerel.ads.exchange.inner.vast.model;

import android.text.TextUtils;

/**
 * A parsed VAST document; its ad may be null when the document has no InLine ad.
 */
public class VAST {
    private final VastAd ad;

    public VAST(VastAd ad) {
        this.ad = ad;
    }

    public VastAd getAd() {
        return ad;
    }

    /**
     * Valid when it holds an ad with a video to play.
     */
    public boolean isValid() {
        return ad != null && !TextUtils.isEmpty(ad.getMediaUrl());
    }
}
