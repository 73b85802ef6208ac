/*
 * Adapts ironSource demand-only rewarded video. One shared listener serves every adapter and
 * routes each callback through sAdapters by instance id. Each constructor registers its adapter
 * under its instance id, and the first constructor installs that listener. While sIsInitLoaded is
 * true, loadAd() initialises the SDK and leaves the result to the first availability callback.
 * After that, loadAd() only checks availability and reports the result at once. show() and
 * isReady() work on the instance id alone, and destroy() drops the adapter from the map.
 */
package com.tornerel.ads.mediation.rewardedvideo;

import android.app.Activity;
import android.content.Context;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.tornerel.ads.core.api.ad.RewardedVideoAd;
import com.tornerel.ads.core.api.ad.lifecycle.LifecycleListener;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.custom.CustomRewardedVideo;
import com.tornerel.ads.mediation.helper.IronSourceHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class IronSourceRewardedVideo extends CustomRewardedVideo {
    /**
     * getAndSet makes the listener registration happen once for the class, however many adapters
     * are built.
     */
    private static AtomicBoolean sHasSetListener = new AtomicBoolean(false);
    /**
     * The live adapter of each instance id; the listener hands each callback to the adapter of its
     * instance id.
     */
    private static Map<String, IronSourceRewardedVideo> sAdapters = new HashMap<>();
    /**
     * True until the first availability callback that finds a registered adapter. It is shared by
     * every instance, so that one callback alone reports a load result, to the adapter of
     * whichever instance id it names.
     */
    private static boolean sIsInitLoaded = true;
    private Context mContext;
    private ILineItem mLineItem;
    private String mInstanceId;

    public IronSourceRewardedVideo(Context context, ILineItem lineItem) {
        super(context, lineItem);
        mContext = context;
        mLineItem = lineItem;
        mInstanceId = IronSourceHelper.getInstanceId(lineItem.getServerExtras());
        // A later adapter built with the same instance id overwrites this entry, so callbacks for
        // that id reach only the newest one.
        sAdapters.put(mInstanceId, this);
        if (!sHasSetListener.getAndSet(true)) {
            IronSource.setISDemandOnlyRewardedVideoListener(new ISDemandOnlyRewardedVideoListener() {

                @Override
                public void onRewardedVideoAdOpened(String instanceId) {
                    IronSourceRewardedVideo adapter = sAdapters.get(instanceId);
                    if (adapter != null) {
                        adapter.getAdListener().onAdShown();
                        adapter.getAdListener().onVideoStarted();
                    }
                }

                @Override
                public void onRewardedVideoAdClicked(String instanceId, Placement placement) {
                    IronSourceRewardedVideo adapter = sAdapters.get(instanceId);
                    if (adapter != null) {
                        adapter.getAdListener().onAdClicked();
                    }
                }

                @Override
                public void onRewardedVideoAdClosed(String instanceId) {
                    IronSourceRewardedVideo adapter = sAdapters.get(instanceId);
                    if (adapter != null) {
                        adapter.getAdListener().onAdClosed();
                    }
                }

                @Override
                public void onRewardedVideoAvailabilityChanged(String instanceId, boolean isAvailable) {
                    IronSourceRewardedVideo adapter = sAdapters.get(instanceId);
                    if (adapter != null) {
                        LogUtil.d(TAG, "onRewardedVideoAvailabilityChanged: " + isAvailable);
                        // Once the flag is cleared, later availability changes are only logged,
                        // because loadAd() then reads availability directly.
                        if (sIsInitLoaded) {
                            sIsInitLoaded = false;
                            if (isAvailable) {
                                // init success and load success
                                adapter.getAdListener().onAdLoaded();
                            } else {
                                adapter.getAdListener().onAdFailedToLoad(AdError.INTERNAL_ERROR().appendError("onRewardedVideoAvailabilityChanged"));
                            }
                        }

                    }
                }

                @Override
                public void onRewardedVideoAdRewarded(String instanceId, Placement placement) {
                    IronSourceRewardedVideo adapter = sAdapters.get(instanceId);
                    if (adapter != null) {
                        adapter.getAdListener().onVideoCompleted();
                        // Without a placement, the reward is reported with a null item instead of
                        // a name and amount.
                        if (placement != null) {
                            adapter.getAdListener().onRewarded(new RewardedVideoAd.RewardItem(placement.getRewardName(), placement.getRewardAmount()));
                        } else {
                            adapter.getAdListener().onRewarded(null);
                        }
                    }
                }

                @Override
                public void onRewardedVideoAdShowFailed(String instanceId, IronSourceError error) {
                    LogUtil.d(TAG, "onRewardedVideoAdShowFailed: " + error.getErrorMessage());
                    // A show that failed is reported as closed, so the caller stops waiting.
                    IronSourceRewardedVideo adapter = sAdapters.get(instanceId);
                    if (adapter != null) {
                        adapter.getAdListener().onAdClosed();
                    }
                }
            });
        }
    }

    @Override
    protected void loadAd() {
        IronSourceHelper.setConsent();
        if (sIsInitLoaded) {
            // Initialisation needs an Activity. With any other context the load fails and the flag
            // stays true, so a later load tries initialisation again.
            if (mContext instanceof Activity) {
                IronSourceHelper.initISDemandOnly((Activity) mContext,
                        mLineItem.getServerExtras(), IronSource.AD_UNIT.REWARDED_VIDEO);
                // waiting onRewardedVideoAvailabilityChanged
            } else {
                getAdListener().onAdFailedToLoad(AdError.INVALID_REQUEST().appendError("Context Is Not Activity"));
            }
        } else {
            // No new request is made here; the result depends only on what the SDK already reports
            // as available for this instance id.
            if (isReady()) {
                getAdListener().onAdLoaded();
            } else {
                getAdListener().onAdFailedToLoad(AdError.INTERNAL_ERROR().appendError("RewardedVideo Is Not Available"));
            }
        }
    }

    @Override
    protected boolean isReady() {
        return IronSource.isISDemandOnlyRewardedVideoAvailable(mInstanceId);
    }

    @Override
    protected void show() {
        IronSource.showISDemandOnlyRewardedVideo(mInstanceId);
    }

    @Override
    protected void destroy() {
        // Callbacks for this instance id no longer reach a destroyed adapter.
        if (sAdapters.get(mInstanceId) == this) {
            sAdapters.remove(mInstanceId);
        }
    }

    @Override
    protected LifecycleListener getLifecycleListener() {
        return IronSourceHelper.getLifecycleListener();
    }
}
