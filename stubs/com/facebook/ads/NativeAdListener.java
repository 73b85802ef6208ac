// A stand-in for Facebook Audience Network's NativeAdListener, used by
// nativead/FacebookNormalNative and nativead/FacebookBannerNative, not the vendor SDK.
package com.facebook.ads;

/**
 * Callbacks of NativeAd and NativeBannerAd, all delivered on the main looper.
 */
public interface NativeAdListener {
    void onMediaDownloaded(Ad ad);

    void onAdLoaded(Ad ad);

    void onLoggingImpression(Ad ad);

    void onAdClicked(Ad ad);

    void onError(Ad ad, AdError adError);
}
