/*
 * Adapts Unity monetization placement content to the rewarded video contract for one placement id.
 * The constructor initialises Unity with the game id only when the context is an Activity. It also
 * registers a monetization listener whose ready callback completes a pending load. loadAd()
 * reports success at once when content is already ready; otherwise it sets mIsLoading and waits
 * for that callback. show() plays the content with a listener made for each show that reports
 * start, completion, reward and close, and destroy() unregisters the monetization listener.
 */
package com.tornerel.ads.mediation.rewardedvideo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tornerel.ads.core.api.ad.RewardedVideoAd;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.custom.CustomRewardedVideo;
import com.tornerel.ads.mediation.helper.UnityHelper;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.UnityServices;
import com.unity3d.services.monetization.IUnityMonetizationListener;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.ads.IShowAdListener;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

public class UnityRewardedVideo extends CustomRewardedVideo {
    private Context mContext;
    private String mPlacementId;
    private IUnityMonetizationListener mAdsListener;
    /**
     * True only between a loadAd() that found no ready content and the next ready callback for
     * this placement. Each pending load is therefore reported once, and ready callbacks outside a
     * load are ignored.
     */
    private boolean mIsLoading;

    public UnityRewardedVideo(Context context, ILineItem lineItem) {
        super(context, lineItem);
        mContext = context;
        if (context instanceof Activity) {
            UnityHelper.init((Activity) context, UnityHelper.getGameId(lineItem.getServerExtras()));
        } else {
            LogUtil.e(TAG, "Unity Ads RewardedVideo: Context Is Not Activity.");
        }

        mPlacementId = UnityHelper.getPlacementId(lineItem.getServerExtras());
        mAdsListener = new IUnityMonetizationListener() {
            @Override
            public void onPlacementContentReady(String placementId, PlacementContent placementContent) {
                if (isSamePlacementId(placementId) && mIsLoading) {
                    mIsLoading = false;
                    getAdListener().onAdLoaded();
                }
            }

            @Override
            public void onPlacementContentStateChange(String placementId, PlacementContent placementContent, UnityMonetization.PlacementContentState previousState, UnityMonetization.PlacementContentState newState) {
                // State changes are only logged; they never end a pending load.
                if (isSamePlacementId(placementId)) {
                    LogUtil.d(TAG, "onPlacementContentStateChange, s is " + placementId
                            + ", pcs is " + previousState.name()
                            + ", pcs1 is " + newState.name());
                }
            }

            @Override
            public void onUnityServicesError(UnityServices.UnityServicesError unityServicesError, String message) {
                // Service errors are logged whatever the placement and do not fail a pending load.
                LogUtil.d(TAG, "onUnityServicesError: " + unityServicesError.name()
                        + ", message is " + message);
            }
        };
        UnityHelper.registerMonetizationListener(mAdsListener);
    }

    private boolean isSamePlacementId(String placementId) {
        // TextUtils.equals treats two null ids as equal.
        return TextUtils.equals(mPlacementId, placementId);
    }

    @Override
    protected void loadAd() {
        // Consent is updated before the readiness check on every load.
        UnityHelper.setGdprConsent(mContext);
        if (isReady()) {
            mIsLoading = false;
            getAdListener().onAdLoaded();
        } else {
            // the ready callback reports the load once content is available
            mIsLoading = true;
        }
    }

    @Override
    protected boolean isReady() {
        // Readiness also needs an Activity context, because show() casts mContext to Activity.
        return UnityMonetization.isReady(mPlacementId) && mContext instanceof Activity;
    }

    @Override
    protected void show() {
        PlacementContent placementContent = UnityMonetization.getPlacementContent(mPlacementId);
        // Only content of type SHOW_AD is shown; any other type makes show() return without any
        // callback.
        if (placementContent.getType().equalsIgnoreCase("SHOW_AD")) {
            IShowAdListener showListener = new IShowAdListener() {
                @Override
                public void onAdFinished(String placementId, UnityAds.FinishState result) {
                    // Only a completed view sends completion and reward; skipped or errored views
                    // send only the close.
                    if (isSamePlacementId(placementId)) {
                        if (result == UnityAds.FinishState.COMPLETED) {
                            getAdListener().onVideoCompleted();
                            // The reward carries a fixed name and an amount of 0.
                            getAdListener().onRewarded(new RewardedVideoAd.RewardItem("reward", 0));
                        }
                        getAdListener().onAdClosed();
                    }
                }

                @Override
                public void onAdStarted(String placementId) {
                    if (isSamePlacementId(placementId)) {
                        getAdListener().onAdShown();
                        getAdListener().onVideoStarted();
                    }
                }
            };
            ((ShowAdPlacementContent) placementContent).show((Activity) mContext, showListener);
        }
    }

    @Override
    protected void destroy() {
        UnityHelper.unRegisterMonetizationListener(mAdsListener);
    }
}
