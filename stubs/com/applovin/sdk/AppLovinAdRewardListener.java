// A stand-in for AppLovin's AppLovinAdRewardListener, used by rewardedvideo/AppLovinRewardedVideo,
// not the vendor SDK.
package com.applovin.sdk;

import java.util.Map;

public interface AppLovinAdRewardListener {
    /**
     * The map holds "currency" and "amount" (an integer as text).
     */
    void userRewardVerified(AppLovinAd ad, Map<String, String> response);

    void userOverQuota(AppLovinAd ad, Map<String, String> response);

    void userRewardRejected(AppLovinAd ad, Map<String, String> response);

    void validationRequestFailed(AppLovinAd ad, int errorCode);

    void userDeclinedToViewAd(AppLovinAd ad);
}
