// A stand-in for IronSource's demand-only rewarded video listener d.f, used by
// rewardedvideo/IronSourceRewardedVideo, not the vendor SDK.
package com.ironsource.mediationsdk.d;

import com.ironsource.mediationsdk.logger.b;
import com.ironsource.mediationsdk.model.k;

/**
 * Receives every demand-only rewarded video event; each one names the instance it is about.
 */
public interface f {
    void onRewardedVideoAdOpened(String instanceId);

    void onRewardedVideoAdClicked(String instanceId, k placement);

    void onRewardedVideoAdClosed(String instanceId);

    void onRewardedVideoAvailabilityChanged(String instanceId, boolean isAvailable);

    void onRewardedVideoAdRewarded(String instanceId, k placement);

    void onRewardedVideoAdShowFailed(String instanceId, b error);
}
