// A stand-in for AdColony's AdColonyZone, used by interstitial/AdColonyInterstitial and
// rewardedvideo/AdColonyRewardedVideo, not the vendor SDK.
package com.adcolony.sdk;

public class AdColonyZone {
    private final String mZoneId;

    AdColonyZone(String zoneId) {
        mZoneId = zoneId;
    }

    public String getZoneID() {
        return mZoneId;
    }
}
