/*
 * Loads rewarded-video adapters through the inherited AdLoader2 logic and shows one of them on
 * request. createAd filters the adapters the base class builds. It keeps only CustomRewardedVideo
 * instances and gives each one the shared network configs. The show methods then show the ad
 * returned by getLoadedAd or, in showForNetworks, the first getAdList entry whose network id
 * matches.
 */
package com.tornerel.ads.core.internal.loader;

import android.app.Activity;
import android.content.Context;

import com.tornerel.ads.core.api.listener.RewardedVideoAdListener;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.custom.CustomRewardedVideo;
import com.tornerel.ads.core.internal.adapter.AdAdapter;
import com.tornerel.ads.core.internal.adapter.RewardedVideoBase;
import com.tornerel.ads.core.internal.adconfig.AdType;
import com.tornerel.ads.core.internal.adconfig.LineItem;

import java.util.List;

/**
 * RewardedVideoManager 类
 */
public class RewardedVideoManager extends AdLoader2<RewardedVideoBase> {
    // Constructors --------------------------------------------------------------------------------
    public RewardedVideoManager(Context context) {
        super(context);
        // The tag is the rewarded-video label and prefixes the log lines written by this manager.
        tag = AdType.RewardedVideo.getLabel();
    }

    /**
     * Narrows the inherited setter so that only a rewarded-video listener can be registered here.
     */
    public void setAdListener(RewardedVideoAdListener listener) {
        super.setAdListener(listener);
    }


    // Protected Methods ---------------------------------------------------------------------------
    @Override
    protected AdAdapter createAd(LineItem lineItem) {
        AdAdapter ad = super.createAd(lineItem);
        // Both a null from the base class and an adapter of another ad type end as null. Only the
        // second case is logged, as a line-item config mismatch.
        if (ad instanceof CustomRewardedVideo) {
            ((CustomRewardedVideo) ad).setNetworkConfigs(networkConfigs);
        } else {
            if (ad != null) {
                LogUtil.e(tag, "LineItem AdType Is Not RewardedVideo, Check Your LineItem Config On Web");
            }
            return null;
        }
        return ad;
    }

    /**
     * Does nothing when getLoadedAd returns null.
     */
    public void show() {
        RewardedVideoBase rewardedVideoBase = getLoadedAd();
        if (rewardedVideoBase != null) {
            LogUtil.d(tag, "show");
            rewardedVideoBase.innerShow();
        }
    }

    /**
     * Same as show, but hands the given Activity to the adapter.
     */
    public void showInActivity(Activity activity) {
        RewardedVideoBase rewardedVideoBase = getLoadedAd();
        if (rewardedVideoBase != null) {
            LogUtil.d(tag, "show");
            rewardedVideoBase.innerShow(activity);
        }
    }


    /**
     * Ads are scanned in getAdList order, not in networkIds order, and the first ad whose network
     * id appears anywhere in networkIds is shown. For example, with ads [A(2), B(5)] and ids (5,
     * 2), A is shown. No match, an empty ids array or a null list leaves nothing shown.
     */
    public void showForNetworks(int... networkIds) {
        LogUtil.d(tag, "show, networkIds is:");
        for (int network : networkIds) {
            LogUtil.d(tag, "networkId : " + network);
        }
        List<RewardedVideoBase> ads = getAdList();
        if (ads != null) {
            for (RewardedVideoBase adBase : ads) {
                int networkId = adBase.getNetworkId();
                for (int id : networkIds) {
                    if (id == networkId) {
                        LogUtil.d(tag, "show with networkId: " + id);

                        adBase.innerShow();
                        // Returning here means at most one ad is shown per call.
                        return;
                    }
                }
            }
        }

    }

}
