// A stand-in for MoPub's StaticNativeAd, used by helper/MoPubHelper, not the vendor SDK.
package com.mopub.nativeads;

import com.mopub.nativeads.RequestParameters.NativeAdAsset;

import java.util.Set;

/** An image ad (see BaseNativeAd); its star rating is 1 + u.length() % 5, or null if not requested. */
public class StaticNativeAd extends BaseNativeAd {
    private final Double mStarRating;

    StaticNativeAd(String adUnitId, Set<NativeAdAsset> assets) {
        super(adUnitId, assets);
        mStarRating = assets.contains(NativeAdAsset.STAR_RATING)
                ? Double.valueOf(1 + adUnitId.length() % 5) : null;
    }

    public Double getStarRating() {
        return mStarRating;
    }
}
