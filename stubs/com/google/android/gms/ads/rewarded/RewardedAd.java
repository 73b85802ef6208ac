// Stand-in for Google Mobile Ads' RewardedAd, used by mediation/rewardedvideo/{BaseGoogle,AdMob,
// Adx}RewardedVideo; not the vendor SDK.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

/**
 * Load: a null/empty ad unit id or a null request fails with ERROR_CODE_INVALID_REQUEST, anything
 * else loads. Show of a loaded ad (isLoaded turns false at once): onRewardedAdOpened,
 * onUserEarnedReward (type "Reward " + adUnitId, amount = adUnitId.length()), onRewardedAdClosed.
 * Show without a loaded ad or without an Activity: onRewardedAdFailedToShow(INTERNAL_ERROR).
 */
public class RewardedAd {
    private final Context mContext;
    private final String mAdUnitId;
    private boolean mLoaded;

    public RewardedAd(Context context, String adUnitId) {
        mContext = context;
        mAdUnitId = adUnitId;
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        load(request != null, callback);
    }

    public void loadAd(PublisherAdRequest request, RewardedAdLoadCallback callback) {
        load(request != null, callback);
    }

    private void load(final boolean hasRequest, final RewardedAdLoadCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                mLoaded = !TextUtils.isEmpty(mAdUnitId) && hasRequest;
                if (callback == null) {
                    return;
                }
                if (mLoaded) {
                    callback.onRewardedAdLoaded();
                } else {
                    callback.onRewardedAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show(Activity activity, final RewardedAdCallback callback) {
        final boolean canShow = mLoaded && activity != null;
        if (canShow) {
            mLoaded = false;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (!canShow) {
                    callback.onRewardedAdFailedToShow(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                    return;
                }
                callback.onRewardedAdOpened();
                callback.onUserEarnedReward(new RewardItem() {
                    @Override
                    public String getType() {
                        return "Reward " + mAdUnitId;
                    }

                    @Override
                    public int getAmount() {
                        return mAdUnitId.length();
                    }
                });
                callback.onRewardedAdClosed();
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
