/*
 * Adapts Vungle rewarded video for one placement reference id read from the line item's server
 * extras. loadAd() requests no download. It asks Vungle whether the placement can play, the same
 * check isReady() makes, and reports loaded or failed at once. show() plays the ad with the
 * adapter's PlayAdCallback. That callback reports the start, and at the end reports completion,
 * click, reward and close in that order.
 */
package com.tornerel.ads.mediation.rewardedvideo;

import android.content.Context;

import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.custom.CustomRewardedVideo;
import com.tornerel.ads.mediation.helper.VungleHelper;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

public class VungleRewardedVideo extends CustomRewardedVideo {
    private String mPlacementReferenceId;
    private PlayAdCallback mPlayAdCallback;

    public VungleRewardedVideo(final Context context, final ILineItem lineItem) {
        super(context, lineItem);
        VungleHelper.init(context, lineItem.getServerExtras());
        mPlacementReferenceId = VungleHelper
                .getPlacementReferenceId(lineItem.getServerExtras());
        mPlayAdCallback = new PlayAdCallback() {
            @Override
            public void onAdStart(String placementRefId) {
                if (isSamePlacementReferenceId(placementRefId)) {
                    LogUtil.d(TAG, "onAdStart");
                    // The start callback reports both the show and the video start.
                    getAdListener().onAdShown();
                    getAdListener().onVideoStarted();
                }
            }

        /*
         * Called when an ad has ended.
         * @param placementRefId id of the placement
         * @param wasSuccessfulView true = ad was completed
         * @param wasCallToActionClicked true = user clicked the CTA
         */
            @Override
            public void onAdEnd(String placementRefId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
                if (isSamePlacementReferenceId(placementRefId)) {
                    LogUtil.d(TAG, "onAdEnd, completed: " + wasSuccessfulView + " isCTAClicked: " + wasCallToActionClicked);
                    // Completion and reward are reported only for a successful view; every end
                    // reports the close.
                    if (wasSuccessfulView) {
                        getAdListener().onVideoCompleted();
                    }
                    // A call-to-action click is reported between completion and reward, before the
                    // close.
                    if (wasCallToActionClicked) {
                        getAdListener().onAdClicked();
                    }
                    if (wasSuccessfulView) {
                        // The reward item is null, carrying no name or amount.
                        getAdListener().onRewarded(null);
                    }
                    getAdListener().onAdClosed();
                }
            }

        /*
         * This method forwards the Throwable that was sent.
         * @param placementRefId id of the placement that has had an error
         * @param throwable that was sent
         */
            @Override
            public void onError(String placementRefId, Throwable throwable) {
                if (isSamePlacementReferenceId(placementRefId)) {
                    LogUtil.d(TAG, "PlayAdCallback onError");
                }
                // The init status check runs on every error, including errors for other
                // placements, using the constructor's context and server extras.
                VungleHelper.checkInitStatus(context, throwable, lineItem.getServerExtras());
            }
        };
    }

    private boolean isSamePlacementReferenceId(String placementReferenceId) {
        // A null placement reference id never matches any callback.
        return mPlacementReferenceId != null && mPlacementReferenceId.equals(placementReferenceId);
    }

    @Override
    protected void loadAd() {
        VungleHelper.updateConsentStatus();
        if (Vungle.canPlayAd(mPlacementReferenceId)) {
            getAdListener().onAdLoaded();
        } else {
            getAdListener().onAdFailedToLoad(AdError.INTERNAL_ERROR().appendError("Vungle RewardedVideo Has Not Ready"));
        }
    }

    @Override
    protected boolean isReady() {
        return Vungle.canPlayAd(mPlacementReferenceId);
    }

    @Override
    protected void show() {
        // The ad config argument is null.
        Vungle.playAd(mPlacementReferenceId, null, mPlayAdCallback);
    }

    @Override
    protected void destroy() {
        // Don't need to handle
    }
}
