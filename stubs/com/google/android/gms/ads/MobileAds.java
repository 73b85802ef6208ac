// Stand-in for Google Mobile Ads' MobileAds, used by mediation/helper/GoogleAdHelper (initialize)
// and mediation/rewardedvideo_old/BaseGoogleRewardedVideo (getRewardedVideoAdInstance);
// not the vendor SDK.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {

    private static String sAppId;
    private static SharedRewardedVideoAd sRewardedVideoAd;

    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
        sAppId = appId;
    }

    public static void initialize(Context context) {
        sAppId = null;
    }

    /** One instance per process, as the old rewarded adapters expect. */
    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (sRewardedVideoAd == null) {
            sRewardedVideoAd = new SharedRewardedVideoAd();
        }
        return sRewardedVideoAd;
    }

    /**
     * Load: a null/empty ad unit id or a null request fails with ERROR_CODE_INVALID_REQUEST,
     * anything else loads. Show of a loaded ad: opened, started, completed, rewarded
     * (type "Reward " + adUnitId, amount = adUnitId.length()), closed. Show without a loaded
     * ad does nothing. Events go to the listener set at delivery time.
     */
    private static final class SharedRewardedVideoAd implements RewardedVideoAd {
        private RewardedVideoAdListener mListener;
        private String mLoadedAdUnitId;

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            mListener = listener;
        }

        @Override
        public void loadAd(String adUnitId, AdRequest request) {
            load(adUnitId, request != null);
        }

        @Override
        public void loadAd(String adUnitId, PublisherAdRequest request) {
            load(adUnitId, request != null);
        }

        private void load(final String adUnitId, final boolean hasRequest) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(adUnitId) || !hasRequest) {
                        mLoadedAdUnitId = null;
                        if (mListener != null) {
                            mListener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                        }
                    } else {
                        mLoadedAdUnitId = adUnitId;
                        if (mListener != null) {
                            mListener.onRewardedVideoAdLoaded();
                        }
                    }
                }
            });
        }

        @Override
        public boolean isLoaded() {
            return mLoadedAdUnitId != null;
        }

        @Override
        public void show() {
            final String adUnitId = mLoadedAdUnitId;
            if (adUnitId == null) {
                return;
            }
            mLoadedAdUnitId = null;
            post(new Runnable() {
                @Override
                public void run() {
                    RewardedVideoAdListener l = mListener;
                    if (l == null) {
                        return;
                    }
                    l.onRewardedVideoAdOpened();
                    l.onRewardedVideoStarted();
                    l.onRewardedVideoCompleted();
                    l.onRewarded(new RewardItem() {
                        @Override
                        public String getType() {
                            return "Reward " + adUnitId;
                        }

                        @Override
                        public int getAmount() {
                            return adUnitId.length();
                        }
                    });
                    l.onRewardedVideoAdClosed();
                }
            });
        }

        // Nothing plays in the stand-in, so there is nothing to pause or resume.
        @Override
        public void pause(Context context) {
        }

        @Override
        public void resume(Context context) {
        }

        private static void post(Runnable r) {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
