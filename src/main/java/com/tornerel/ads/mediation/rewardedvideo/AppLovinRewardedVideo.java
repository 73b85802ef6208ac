/*
 * Adapts an AppLovin incentivized interstitial to the CustomRewardedVideo contract. The
 * constructor initializes AppLovin and creates the interstitial, tied to a zone when the server
 * extras give one. loadAd checks the SDK key meta-data, applies GDPR consent and preloads. show
 * attaches reward, playback, display and click listeners that map AppLovin events onto the ad
 * listener. Readiness is read from the interstitial itself, and destroy releases nothing.
 */
package com.tornerel.ads.mediation.rewardedvideo;

import android.content.Context;
import android.text.TextUtils;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.tornerel.ads.core.api.ad.RewardedVideoAd;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.custom.CustomRewardedVideo;
import com.tornerel.ads.mediation.helper.AppLovinHelper;

import java.util.Map;

public class AppLovinRewardedVideo extends CustomRewardedVideo {

    private Context mContext;
    private AppLovinIncentivizedInterstitial myIncent;

    public AppLovinRewardedVideo(Context context, ILineItem lineItem) {
        super(context, lineItem);
        mContext = context;
        AppLovinHelper.init(context);

        String zoneId = AppLovinHelper.getZoneId(lineItem.getServerExtras());
        // An empty or missing zone ID falls back to the interstitial created from the context
        // alone; otherwise the zone ID is bound with the SDK instance for this context.
        if (TextUtils.isEmpty(zoneId)) {
            myIncent = AppLovinIncentivizedInterstitial.create(context);
        } else {
            myIncent = AppLovinIncentivizedInterstitial.create(zoneId, AppLovinSdk.getInstance(context));
        }
    }

    @Override
    protected boolean isReady() {
        return myIncent.isAdReadyToDisplay();
    }

    @Override
    protected void loadAd() {
        // Without the SDK key in the manifest meta-data nothing is preloaded, and the load fails
        // at once as an invalid request.
        if (!AppLovinHelper.hasAppLovinKeyMetaData(mContext)) {
            getAdListener().onAdFailedToLoad(AdError.INVALID_REQUEST()
                    .appendError("meta-data [applovin.sdk.key] Not Set In AndroidManifest.xml"));
            return;
        }

        // Consent is set on every load, before the preload call.
        AppLovinHelper.setGdprConsent(mContext);

        myIncent.preload(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                getAdListener().onAdLoaded();
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                getAdListener().onAdFailedToLoad(AppLovinHelper.getAdError(errorCode));
            }
        });
    }

    /**
     * Passes four listeners to the show call. From these the ad listener hears shown, video
     * started, video completed, closed and clicked, and onRewarded or onRewardFailed from the
     * reward listener.
     */
    @Override
    protected void show() {
        // Show rewarded video ad.
        myIncent.show(mContext,
                new AppLovinAdRewardListener() {
                    @Override
                    public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) {
                        // The reward map gives the amount as text; it is parsed as a float and
                        // cast to int, so "2.5" becomes 2 and "10" becomes 10.
                        String currency = map.get("currency");
                        String amount = map.get("amount");
                        RewardedVideoAd.RewardItem reward = new RewardedVideoAd.RewardItem(currency,
                                (int) Float.parseFloat(amount));
                        getAdListener().onRewarded(reward);
                    }

                    // Over-quota, rejected and failed-validation outcomes all become the same
                    // onRewardFailed call, with no detail passed on.
                    @Override
                    public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {
                        getAdListener().onRewardFailed();
                    }

                    @Override
                    public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {
                        getAdListener().onRewardFailed();
                    }

                    @Override
                    public void validationRequestFailed(AppLovinAd appLovinAd, int errorCode) {
                        getAdListener().onRewardFailed();
                    }

                    // Declining to view reports nothing to the ad listener.
                    @Override
                    public void userDeclinedToViewAd(AppLovinAd appLovinAd) {

                    }
                },
                new AppLovinAdVideoPlaybackListener() {
                    @Override
                    public void videoPlaybackBegan(AppLovinAd appLovinAd) {
                        getAdListener().onVideoStarted();
                    }

                    // Completion is reported whenever playback ends, ignoring percentViewed and
                    // fullyWatched.
                    @Override
                    public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
                        getAdListener().onVideoCompleted();
                    }
                },
                new AppLovinAdDisplayListener() {
                    @Override
                    public void adDisplayed(AppLovinAd appLovinAd) {
                        getAdListener().onAdShown();
                    }

                    @Override
                    public void adHidden(AppLovinAd appLovinAd) {
                        getAdListener().onAdClosed();
                    }
                },
                new AppLovinAdClickListener() {
                    @Override
                    public void adClicked(AppLovinAd appLovinAd) {
                        getAdListener().onAdClicked();
                    }
                });
    }

    @Override
    protected void destroy() {

    }

}
