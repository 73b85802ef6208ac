// A stand-in for IronSource's IronSource, used by helper/IronSourceHelper and
// rewardedvideo/IronSourceRewardedVideo, not the vendor SDK.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Demand-only rewarded video with one process-wide listener. The demand-only init names no
 * instance, so availability is announced for the instance ids the SDK has been asked about
 * (isISDemandOnlyRewardedVideoAvailable or showISDemandOnlyRewardedVideo):
 * <ul>
 * <li>an instance is available once initISDemandOnly ran for REWARDED_VIDEO with a non-empty app
 * key and the instance id is non-empty;</li>
 * <li>initISDemandOnly announces onRewardedVideoAvailabilityChanged(id, available) for every id
 * asked about so far, and an id first asked about later is announced then;</li>
 * <li>show of an available instance: opened, rewarded with Placement("reward_" + id, id.length()),
 * closed; otherwise onRewardedVideoAdShowFailed.</li>
 * </ul>
 * Callbacks are posted to the main looper.
 */
public class IronSource {

    public enum AD_UNIT {
        REWARDED_VIDEO
    }

    private static ISDemandOnlyRewardedVideoListener sListener;
    private static final Set<String> sAskedIds = new LinkedHashSet<>();
    private static boolean sRewardedInitDone;
    private static String sDemandOnlyAppKey;
    private static String sAppKey;
    private static boolean sConsent;
    private static boolean sPaused;

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        sListener = listener;
    }

    public static void initISDemandOnly(Activity activity, final String appKey, AD_UNIT... adUnits) {
        for (AD_UNIT adUnit : adUnits) {
            if (adUnit != AD_UNIT.REWARDED_VIDEO) {
                continue;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    sDemandOnlyAppKey = appKey;
                    sRewardedInitDone = true;
                    for (String instanceId : new ArrayList<>(sAskedIds)) {
                        announce(instanceId);
                    }
                }
            });
        }
    }

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        sAppKey = appKey;
    }

    public static void setConsent(boolean consent) {
        sConsent = consent;
    }

    public static void onPause(Activity activity) {
        sPaused = true;
    }

    public static void onResume(Activity activity) {
        sPaused = false;
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        ask(instanceId);
        return isAvailable(instanceId);
    }

    public static void showISDemandOnlyRewardedVideo(final String instanceId) {
        ask(instanceId);
        final ISDemandOnlyRewardedVideoListener listener = sListener;
        if (listener == null) {
            return;
        }
        if (!isAvailable(instanceId)) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onRewardedVideoAdShowFailed(instanceId,
                            new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW,
                                    "Instance " + instanceId + " is not available"));
                }
            });
            return;
        }
        final Placement reward = new Placement("reward_" + instanceId, instanceId.length());
        post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdOpened(instanceId);
                listener.onRewardedVideoAdRewarded(instanceId, reward);
                listener.onRewardedVideoAdClosed(instanceId);
            }
        });
    }

    private static boolean isAvailable(String instanceId) {
        return sRewardedInitDone && !isEmpty(sDemandOnlyAppKey) && !isEmpty(instanceId);
    }

    /**
     * Records an id; one first seen after the demand-only init is announced at once.
     */
    private static void ask(final String instanceId) {
        if (sAskedIds.add(instanceId) && sRewardedInitDone) {
            post(new Runnable() {
                @Override
                public void run() {
                    announce(instanceId);
                }
            });
        }
    }

    private static void announce(String instanceId) {
        if (sListener != null) {
            sListener.onRewardedVideoAvailabilityChanged(instanceId, isAvailable(instanceId));
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
