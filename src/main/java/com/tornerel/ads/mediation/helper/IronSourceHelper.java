/*
 * Handles IronSource SDK setup for mediation. It reads the app key and instance id from a
 * placement's string map and initializes each ad unit at most once per app key, in either
 * demand-only or regular mode. It also forwards GDPR consent, relays Activity pause and resume to
 * the SDK, and converts IronSourceError codes into core AdError values. mAdUnitMap, keyed by ad
 * unit name and holding the last app key used, is the shared state. Both init methods read and
 * write it under the class lock.
 */
package com.tornerel.ads.mediation.helper;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.ad.lifecycle.LifecycleListener;
import com.tornerel.ads.core.api.ad.lifecycle.SimpleLifecycleListener;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class IronSourceHelper {
    private static final String TAG = "IronSourceHelper";
    /**
     * Maps an ad unit name to the app key it was last initialized with. An entry is written only
     * after the SDK call returns.
     */
    private static Map<String, String> mAdUnitMap = new HashMap<>();

    private static final String KEY_APP_KEY = "app_key";
    private static final String KEY_INSTANCE_ID = "instance_id";

    private static String getAppKey(Map<String, String> extra) {
        String appKey = extra.get(KEY_APP_KEY);
        LogUtil.d(TAG, KEY_APP_KEY + ": " + appKey);
        return appKey;
    }

    /**
     * A missing or empty instance id falls back to "0", so this never returns null or empty.
     */
    public static String getInstanceId(Map<String, String> extra) {
        String instanceId = extra.get(KEY_INSTANCE_ID);
        if (TextUtils.isEmpty(instanceId)) {
            instanceId = "0";
        }
        LogUtil.d(TAG, KEY_INSTANCE_ID + ": " + instanceId);
        return instanceId;
    }

    public synchronized static void initISDemandOnly(Activity activity,
            Map<String, String> extra, IronSource.AD_UNIT adUnit) {
        String appKey = getAppKey(extra);
        // With no app key the SDK is not initialized at all and nothing is recorded.
        if (TextUtils.isEmpty(appKey)) {
            return;
        }
        // The map is shared with init, so a unit that init already set up with the same key is
        // skipped here too, and the reverse also holds. A different key for the same unit
        // initializes again and replaces the stored key.
        if (appKey.equals(mAdUnitMap.get(adUnit.name()))) {
            LogUtil.d(TAG, "hasInitISDemandOnly: " + adUnit.name());
            return;
        }
        IronSource.initISDemandOnly(activity, appKey, adUnit);
        mAdUnitMap.put(adUnit.name(), appKey);
        LogUtil.d(TAG, "initISDemandOnly: " + adUnit.name());
    }

    public synchronized static void init(Activity activity,
            Map<String, String> extra, IronSource.AD_UNIT adUnit) {
        String appKey = getAppKey(extra);
        if (TextUtils.isEmpty(appKey)) {
            return;
        }
        if (appKey.equals(mAdUnitMap.get(adUnit.name()))) {
            LogUtil.d(TAG, "hasInit: " + adUnit.name());
            return;
        }
        // Regular mode; whether this call runs is decided by the same shared map check as
        // initISDemandOnly.
        IronSource.init(activity, appKey, adUnit);
        mAdUnitMap.put(adUnit.name(), appKey);
        LogUtil.d(TAG, "init: " + adUnit.name());
    }

    /**
     * Forwards the current TorneRel GDPR consent state; it must be called again for IronSource to
     * see a later change.
     */
    public static void setConsent() {
        IronSource.setConsent(TorneRelAds.getDefault().isGdprConsent());
    }

    /**
     * Returns a new listener on each call. Only pause and resume are forwarded to the SDK; every
     * other lifecycle event is left to SimpleLifecycleListener.
     */
    public static LifecycleListener getLifecycleListener() {
        return new SimpleLifecycleListener() {
            @Override
            public void onPause(@NonNull Activity activity) {
                IronSource.onPause(activity);
            }

            @Override
            public void onResume(@NonNull Activity activity) {
                IronSource.onResume(activity);
            }
        };
    }

    /**
     * Known codes go to a TorneRel category, unknown codes to INTERNAL_ERROR, and the original code
     * and message are appended; a null error still yields INTERNAL_ERROR.
     */
    public static AdError getAdError(IronSourceError error) {
        AdError adError;
        if (error != null) {
            // For example, 607 becomes TIMEOUT and 606 becomes NO_FILL, each with the code and
            // message appended. The codes listed under INTERNAL_ERROR end the same way as the
            // default branch.
            switch (error.getErrorCode()) {
                case 509:
                case 510:
                case 612:
                case 613:
                case 614:
                    adError = AdError.INTERNAL_ERROR();
                    break;
                case 501:
                case 502:
                case 505:
                case 506:
                case 508:
                case 524:
                case 526:
                case 527:
                case 600:
                case 601:
                case 602:
                case 603:
                case 604:
                case 605:
                case 611:
                case 615:
                case 616:
                    adError = AdError.INVALID_REQUEST();
                    break;
                case 520:
                    adError = AdError.NETWORK_ERROR();
                    break;
                case 606:
                case 610:
                    adError = AdError.NO_FILL();
                    break;
                case 607:
                case 608:
                case 609:
                    adError = AdError.TIMEOUT();
                    break;
                default:
                    adError = AdError.INTERNAL_ERROR();
                    break;
            }
            adError.appendError(error.getErrorCode(), error.getErrorMessage());
        } else {
            adError = AdError.INTERNAL_ERROR();
            adError.appendError("IronSourceError Is Null");
        }
        return adError;
    }
}
