/*
 * Reads Unity game and placement ids from server extras, initializes Unity monetization once, and
 * relays the SDK's callbacks to the adapters that registered with it. `init` hands the SDK one
 * monetization listener and one banner listener. Each of those passes every event to all entries
 * of the matching static list, so an adapter only receives events while it is registered.
 * `mHasInit` is set only after both listeners are installed, and an empty game id returns without
 * setting it, so a later call can still initialize. The class also writes GDPR consent metadata
 * and converts `UnityAdsError` values into `AdError`.
 */
package com.tornerel.ads.mediation.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.services.UnityServices;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;
import com.unity3d.services.monetization.IUnityMonetizationListener;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UnityHelper {

    /**
     * Key looked up in the line item's server extras; `getGameId` returns null when the key is
     * absent.
     */
    private static final String KEY_GAME_ID = "game_id";
    private static final String KEY_PLACEMENT_ID = "placement_id";
    private static final String TAG = UnityHelper.class.getSimpleName();
    /**
     * Becomes true at the end of the first `init` that passes the guard; nothing here resets it,
     * so later calls return at once, whatever game id they pass.
     */
    private static boolean mHasInit;
    /**
     * Dispatch order is registration order; `add` does not check for duplicates, so a listener
     * registered twice is called twice per event.
     */
    private static ArrayList<IUnityMonetizationListener> sMonetizationListenerList = new ArrayList<>();
    private static List<IUnityBannerListener> sBannerListenerList = new ArrayList<>();

    /**
     * Returns null when the key is missing and logs the value either way.
     */
    public static String getGameId(Map<String, String> serverExtras) {
        String gameId = serverExtras.get(KEY_GAME_ID);
        LogUtil.d(TAG, KEY_GAME_ID + ": " + gameId);
        return gameId;
    }

    public static String getPlacementId(Map<String, String> serverExtras) {
        String placementId = serverExtras.get(KEY_PLACEMENT_ID);
        LogUtil.d(TAG, KEY_PLACEMENT_ID + ": " + placementId);
        return placementId;
    }

    /**
     * Synchronized so two concurrent first calls cannot both initialize the SDK. An empty or null
     * `gameId` returns without marking init, so a later call with a real id still initializes.
     */
    public static synchronized void init(Activity activity, String gameId) {
        if (mHasInit || TextUtils.isEmpty(gameId)) return;

        // This listener only forwards to the static dispatchers, so adapters attach and detach
        // through the register methods without touching the SDK.
        UnityMonetization.initialize(activity, gameId, new IUnityMonetizationListener() {
            @Override
            public void onPlacementContentReady(String placementId, PlacementContent placementContent) {
                callbackPlacementContentReady(placementId, placementContent);
            }

            @Override
            public void onPlacementContentStateChange(String placementId, PlacementContent placementContent, UnityMonetization.PlacementContentState previousState, UnityMonetization.PlacementContentState newState) {
                callbackPlacementContentStateChange(placementId, placementContent, previousState, newState);
            }

            @Override
            public void onUnityServicesError(UnityServices.UnityServicesError unityServicesError, String message) {
                callbackUnityServicesError(unityServicesError, message);
            }
        });

        final IUnityBannerListener unityBannerListener = new IUnityBannerListener() {

            @Override
            public void onUnityBannerLoaded(String placementId, View view) {
                callbackUnityBannerLoaded(placementId, view);
            }

            @Override
            public void onUnityBannerUnloaded(String placementId) {
                callbackUnityBannerUnloaded(placementId);
            }

            @Override
            public void onUnityBannerShow(String placementId) {
                callbackUnityBannerShow(placementId);
            }

            @Override
            public void onUnityBannerClick(String placementId) {
                callbackUnityBannerClick(placementId);
            }

            @Override
            public void onUnityBannerHide(String placementId) {
                callbackUnityBannerHide(placementId);
            }

            @Override
            public void onUnityBannerError(String message) {
                callbackUnityBannerError(message);
            }
        };
        // Banner events reach adapters only through `sBannerListenerList`, via the callback
        // methods below.
        UnityBanners.setBannerListener(unityBannerListener);

        // Set last, so the flag is true only after both listeners are in place.
        mHasInit = true;
    }

    public static void registerMonetizationListener(IUnityMonetizationListener listener) {
        sMonetizationListenerList.add(listener);
    }

    /**
     * `ArrayList.remove(Object)` drops the first equal entry and does nothing if the listener is
     * absent.
     */
    public static void unRegisterMonetizationListener(IUnityMonetizationListener listener) {
        sMonetizationListenerList.remove(listener);
    }

    /**
     * Each registered listener receives the same `placementId` and content, in registration order.
     */
    private static void callbackPlacementContentReady(String placementId, PlacementContent placementContent) {
        for (IUnityMonetizationListener listener : sMonetizationListenerList) {
            listener.onPlacementContentReady(placementId, placementContent);
        }
    }

    private static void callbackPlacementContentStateChange(String placementId, PlacementContent placementContent, UnityMonetization.PlacementContentState previousState, UnityMonetization.PlacementContentState newState) {
        for (IUnityMonetizationListener listener : sMonetizationListenerList) {
            listener.onPlacementContentStateChange(placementId, placementContent, previousState, newState);
        }
    }

    private static void callbackUnityServicesError(UnityServices.UnityServicesError unityServicesError, String message) {
        for (IUnityMonetizationListener listener : sMonetizationListenerList) {
            listener.onUnityServicesError(unityServicesError, message);
        }
    }

    /**
     * Reads the consent flag from the `TorneRelAds` default instance and commits it as
     * "gdpr.consent" metadata. Both `Exception` and `Error` are caught and printed, so a failure
     * here never propagates to the caller.
     */
    public static void setGdprConsent(Context context) {
        try {
            MetaData gdprMetaData = new MetaData(context);
            gdprMetaData.set("gdpr.consent", TorneRelAds.getDefault().isGdprConsent());
            gdprMetaData.commit();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Five setup-type codes map to `INVALID_REQUEST` and every other code maps to
     * `INTERNAL_ERROR`, with the enum name appended. For example, `AD_BLOCKER_DETECTED` gives
     * `INVALID_REQUEST` plus "AD_BLOCKER_DETECTED". A null error gives `INTERNAL_ERROR` with a
     * fixed message.
     */
    public static AdError getAdError(UnityAds.UnityAdsError error) {
        AdError adError;
        if (error != null) {
            switch (error) {
                case INITIALIZE_FAILED:
                case INVALID_ARGUMENT:
                case INIT_SANITY_CHECK_FAIL:
                case AD_BLOCKER_DETECTED:
                case DEVICE_ID_ERROR:
                    adError = AdError.INVALID_REQUEST();
                    break;
                default:
                    adError = AdError.INTERNAL_ERROR();
                    break;
            }
            adError.appendError(error.name());
        } else {
            adError = AdError.INTERNAL_ERROR();
            adError.appendError("Unity AdError Is Null");
        }
        return adError;
    }

    /**
     * Null listeners are ignored here, so the dispatch loops never call into a null entry from
     * this path.
     */
    public static void registerBannerListener(IUnityBannerListener listener) {
        if (listener != null) sBannerListenerList.add(listener);
    }

    public static void unRegisterBannerListener(IUnityBannerListener listener) {
        sBannerListenerList.remove(listener);
    }

    /**
     * Banner dispatchers call every registered banner listener, whatever placement it was created
     * for; each listener must check `placementId` itself.
     */
    private static void callbackUnityBannerLoaded(String placementId, View view) {
        for (IUnityBannerListener listener : sBannerListenerList) {
            listener.onUnityBannerLoaded(placementId, view);
        }
    }

    private static void callbackUnityBannerUnloaded(String placementId) {
        for (IUnityBannerListener listener : sBannerListenerList) {
            listener.onUnityBannerUnloaded(placementId);
        }
    }

    private static void callbackUnityBannerShow(String placementId) {
        for (IUnityBannerListener listener : sBannerListenerList) {
            listener.onUnityBannerShow(placementId);
        }
    }

    private static void callbackUnityBannerClick(String placementId) {
        for (IUnityBannerListener listener : sBannerListenerList) {
            listener.onUnityBannerClick(placementId);
        }
    }

    private static void callbackUnityBannerHide(String placementId) {
        for (IUnityBannerListener listener : sBannerListenerList) {
            listener.onUnityBannerHide(placementId);
        }
    }

    /**
     * The error callback carries no placement id, so every registered banner listener receives
     * every banner error.
     */
    private static void callbackUnityBannerError(String message) {
        for (IUnityBannerListener listener : sBannerListenerList) {
            listener.onUnityBannerError(message);
        }
    }
}
