// A stand-in for AppLovin's AppLovinIncentivizedInterstitial, used by
// rewardedvideo/AppLovinRewardedVideo, not the vendor SDK.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * A rewarded ad for a zone (or, from create(Context), without zone). preload loads through the
 * SDK's ad service; the ad is ready from adReceived until it is shown. Showing posts, in order:
 * adDisplayed, videoPlaybackBegan, videoPlaybackEnded(ad, 100, true), userRewardVerified, adHidden.
 * The reward is derived from id = the zone id, or the app's package name without zone:
 * currency "coins:" + id, amount id.length() (as text, e.g. "5").
 */
public class AppLovinIncentivizedInterstitial {
    private static final String TAG = "AppLovinIncentivized";

    private final String mZoneId;
    private final String mRewardId;
    private final AppLovinSdk mSdk;
    private AppLovinAd mAd;

    private AppLovinIncentivizedInterstitial(String zoneId, String rewardId, AppLovinSdk sdk) {
        mZoneId = zoneId;
        mRewardId = rewardId;
        mSdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial(null, context.getPackageName(),
                AppLovinSdk.getInstance(context));
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId, zoneId, sdk);
    }

    public boolean isAdReadyToDisplay() {
        return mAd != null;
    }

    public void preload(AppLovinAdLoadListener listener) {
        AppLovinAdLoadListener keeper = new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                mAd = ad;
                listener.adReceived(ad);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                listener.failedToReceiveAd(errorCode);
            }
        };
        if (mZoneId == null) {
            mSdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, keeper);
        } else {
            mSdk.getAdService().loadNextAdForZoneId(mZoneId, keeper);
        }
    }

    public void show(Context context, AppLovinAdRewardListener rewardListener,
            AppLovinAdVideoPlaybackListener playbackListener, AppLovinAdDisplayListener displayListener,
            AppLovinAdClickListener clickListener) {
        AppLovinAd ad = mAd;
        if (ad == null) {
            Log.d(TAG, "show without a loaded ad");
            return;
        }
        mAd = null;
        Map<String, String> reward = new HashMap<>();
        reward.put("currency", "coins:" + mRewardId);
        reward.put("amount", String.valueOf(mRewardId.length()));
        new Handler(Looper.getMainLooper()).post(() -> {
            displayListener.adDisplayed(ad);
            playbackListener.videoPlaybackBegan(ad);
            playbackListener.videoPlaybackEnded(ad, 100d, true);
            rewardListener.userRewardVerified(ad, reward);
            displayListener.adHidden(ad);
        });
    }
}
