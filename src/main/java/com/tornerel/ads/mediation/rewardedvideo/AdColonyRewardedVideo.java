/*
 * Adapts an AdColony interstitial zone to the CustomRewardedVideo contract. The constructor reads
 * the zone ID from the line item's server extras, initializes AdColony, registers a reward
 * listener and builds the request listener. loadAd passes that listener to AdColony,
 * onRequestFilled keeps the returned ad, and isReady, show and destroy then act on it. That kept
 * ad is the shared state, and most callbacks report events only for it.
 */
package com.tornerel.ads.mediation.rewardedvideo;

import android.content.Context;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.tornerel.ads.core.api.ad.RewardedVideoAd;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.custom.CustomRewardedVideo;
import com.tornerel.ads.mediation.helper.AdColonyHelper;

public class AdColonyRewardedVideo extends CustomRewardedVideo {

    private String mZoneId;
    private AdColonyInterstitial mInterstitial;
    private AdColonyInterstitialListener mListener;

    public AdColonyRewardedVideo(Context context, ILineItem lineItem) {
        super(context, lineItem);
        mZoneId = AdColonyHelper.getZoneId(lineItem.getServerExtras());
        AdColonyHelper.init(context, lineItem.getServerExtras());

        // The reward listener is set through a static AdColony call, not on the ad, so unlike the
        // request callbacks it does not compare against mInterstitial; a null reward still reaches
        // the ad listener as onRewarded(null).
        AdColony.setRewardListener(new AdColonyRewardListener() {
            @Override
            public void onReward(AdColonyReward adColonyReward) {
                if (adColonyReward != null) {
                    LogUtil.d(TAG, "onReward, name is " + adColonyReward.getRewardName() + ", count is " + adColonyReward.getRewardAmount());
                    RewardedVideoAd.RewardItem reward = new RewardedVideoAd.RewardItem(adColonyReward.getRewardName(), adColonyReward.getRewardAmount());
                    getAdListener().onRewarded(reward);
                } else {
                    LogUtil.d(TAG, "onReward With Null AdColonyReward");
                    getAdListener().onRewarded(null);
                }
            }
        });

        mListener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                // Stores the filled ad before reporting the load, so isReady and show already see
                // it by the time onAdLoaded arrives.
                mInterstitial = ad;
                getAdListener().onAdLoaded();
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                if (mInterstitial == ad) {
                    getAdListener().onAdShown();
                    getAdListener().onVideoStarted();
                }
            }

            @Override
            public void onLeftApplication(AdColonyInterstitial ad) {
                if (mInterstitial == ad) {
                    LogUtil.d(TAG, "onLeftApplication");
                }
            }

            @Override
            public void onClicked(AdColonyInterstitial ad) {
                if (mInterstitial == ad) {
                    getAdListener().onAdClicked();
                }
            }

            @Override
            public void onClosed(AdColonyInterstitial ad) {
                // Closing reports video completion and then closure, whether or not the video
                // played to the end.
                if (mInterstitial == ad) {
                    getAdListener().onVideoCompleted();
                    getAdListener().onAdClosed();
                }
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                // No ad exists yet on a no-fill, so the zone ID is matched instead; a no-fill for
                // another zone, a null zone or a null ID is ignored and produces no callback.
                if (zone != null) {
                    String zoneID = zone.getZoneID();
                    if (zoneID != null && zoneID.equals(mZoneId)) {
                        LogUtil.d(TAG, "onRequestNotFilled");
                        getAdListener().onAdFailedToLoad(AdError.NO_FILL().appendError("onRequestNotFilled"));
                    }
                }
            }

            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                if (mInterstitial == ad) {
                    LogUtil.d(TAG, "onExpiring");
                }
            }
        };
    }

    /**
     * Ready only while a filled ad exists and AdColony has not marked it expired; onExpiring only
     * logs, so expiry is picked up here.
     */
    @Override
    protected boolean isReady() {
        return mInterstitial != null && !mInterstitial.isExpired();
    }

    @Override
    protected void loadAd() {
        // Without a finished AdColony init the request is not sent, and the failure is reported at
        // once as an invalid request.
        if (AdColonyHelper.hasInit()) {
            AdColony.requestInterstitial(mZoneId, mListener);
        } else {
            getAdListener().onAdFailedToLoad(AdError.INVALID_REQUEST().appendError("AdColony Not Init"));
        }
    }

    @Override
    protected void show() {
        mInterstitial.show();
    }

    @Override
    protected void destroy() {
        if (mInterstitial != null) {
            mInterstitial.destroy();
        }
    }

}
