// A stand-in for Unity Ads' UnityMonetization, used by helper/UnityHelper and
// rewardedvideo/UnityRewardedVideo, not the vendor SDK.
package com.unity3d.services.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.services.UnityServices;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Placements become READY for the placement ids the SDK has been asked about through isReady():
 * <ul>
 * <li>initialize with a non-empty game id makes every id asked about so far ready; an id first
 * asked about later is ready at once;</li>
 * <li>each placement turning ready gets onPlacementContentStateChange(NOT_AVAILABLE, READY) and
 * onPlacementContentReady with a ShowAdPlacementContent;</li>
 * <li>an empty game id gives onUnityServicesError(INVALID_ARGUMENT); an empty placement id is
 * never ready.</li>
 * </ul>
 * Callbacks are posted to the main looper.
 */
public class UnityMonetization {

    public enum PlacementContentState {
        NOT_AVAILABLE,
        READY
    }

    private static IUnityMonetizationListener sListener;
    private static boolean sInitialized;
    private static final Set<String> sAskedIds = new LinkedHashSet<>();
    private static final Map<String, ShowAdPlacementContent> sReady = new HashMap<>();

    public static void initialize(Activity activity, final String gameId,
            final IUnityMonetizationListener listener) {
        sListener = listener;
        post(new Runnable() {
            @Override
            public void run() {
                if (gameId == null || gameId.isEmpty()) {
                    if (listener != null) {
                        listener.onUnityServicesError(
                                UnityServices.UnityServicesError.INVALID_ARGUMENT, "Empty game id");
                    }
                    return;
                }
                sInitialized = true;
                for (String placementId : new ArrayList<>(sAskedIds)) {
                    makeReady(placementId);
                }
            }
        });
    }

    public static boolean isReady(String placementId) {
        if (placementId == null || placementId.isEmpty()) {
            return false;
        }
        if (sAskedIds.add(placementId) && sInitialized) {
            makeReady(placementId);
        }
        return sReady.containsKey(placementId);
    }

    /**
     * The ready content, or a "NOT_AVAILABLE" PlacementContent for any other placement.
     */
    public static PlacementContent getPlacementContent(String placementId) {
        PlacementContent content = sReady.get(placementId);
        return content != null ? content : new PlacementContent(placementId, "NOT_AVAILABLE");
    }

    private static void makeReady(final String placementId) {
        final ShowAdPlacementContent content = new ShowAdPlacementContent(placementId);
        sReady.put(placementId, content);
        post(new Runnable() {
            @Override
            public void run() {
                IUnityMonetizationListener listener = sListener;
                if (listener == null) {
                    return;
                }
                listener.onPlacementContentStateChange(placementId, content,
                        PlacementContentState.NOT_AVAILABLE, PlacementContentState.READY);
                listener.onPlacementContentReady(placementId, content);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
