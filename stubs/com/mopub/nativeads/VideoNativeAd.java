// A stand-in for MoPub's VideoNativeAd, used by helper/MoPubHelper, not the vendor SDK.
package com.mopub.nativeads;

import com.mopub.nativeads.RequestParameters.NativeAdAsset;

import java.util.Set;

/** A video ad (see BaseNativeAd) whose video is "http://127.0.0.1/video/u.mp4", never fetched. */
public class VideoNativeAd extends BaseNativeAd {
    private final String mVideoUrl;

    VideoNativeAd(String adUnitId, Set<NativeAdAsset> assets) {
        super(adUnitId, assets);
        mVideoUrl = "http://127.0.0.1/video/" + adUnitId + ".mp4";
    }

    /** Sets the video URL as the media layout's tag. */
    public void render(MediaLayout mediaLayout) {
        mediaLayout.setTag(mVideoUrl);
    }
}
