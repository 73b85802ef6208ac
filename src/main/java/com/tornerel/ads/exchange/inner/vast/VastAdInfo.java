/*
 * Wraps the ad of a parsed VAST document and builds the media file to download from its video URL.
 */
package com.tornerel.ads.exchange.inner.vast;

import android.content.Context;

import com.tornerel.ads.exchange.inner.vast.model.MediaFile;
import com.tornerel.ads.exchange.inner.vast.model.VAST;
import com.tornerel.ads.exchange.inner.vast.model.VastAd;

/**
 * The ad of a valid VAST document, with the media file to download.
 */
public class VastAdInfo {
    private final VastAd vastAd;

    private VastAdInfo(VastAd vastAd) {
        this.vastAd = vastAd;
    }

    public static VastAdInfo create(Context context, VAST vast) {
        // The context is not used, and the ad is stored without checking VAST.isValid.
        return new VastAdInfo(vast.getAd());
    }

    public VastAd getVastAd() {
        return vastAd;
    }

    public MediaFile getMediaFile() {
        // A new MediaFile is built on every call.
        return new MediaFile(vastAd.getMediaUrl());
    }
}
