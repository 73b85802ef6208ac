// A stand-in for Facebook Audience Network's Ad, used by nativead/FacebookNormalNative,
// nativead/FacebookBannerNative and rewardedvideo/FacebookRewardedVideo, not the vendor SDK.
package com.facebook.ads;

/**
 * The ad handed back to listener callbacks; the callers call nothing on it.
 */
public interface Ad {
}
