// Stand-in for Google Mobile Ads' reward.RewardedVideoAd, used by
// mediation/rewardedvideo_old/{BaseGoogle,AdMob,Adx}RewardedVideo; not the vendor SDK.
// The one instance comes from MobileAds.getRewardedVideoAdInstance, which documents its flow.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

public interface RewardedVideoAd {
    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    void loadAd(String adUnitId, AdRequest request);

    void loadAd(String adUnitId, PublisherAdRequest request);

    boolean isLoaded();

    void show();

    void pause(Context context);

    void resume(Context context);
}
