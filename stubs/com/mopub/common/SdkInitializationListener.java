// A stand-in for MoPub's SdkInitializationListener, used by helper/MoPubHelper,
// nativead/MoPubNative, nativead/MoPubNative_Old, feedlist/MoPubFeedList and
// rewardedvideo/MoPubRewardedVideo, not the vendor SDK.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
