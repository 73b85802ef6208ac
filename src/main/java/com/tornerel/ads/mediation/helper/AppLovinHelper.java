/*
 * Static helpers for the AppLovin network. They cover one-time SDK initialization, reading the
 * zone id from server extras, passing GDPR consent, checking the manifest for an SDK key, and
 * mapping numeric error codes to AdError categories.
 */
package com.tornerel.ads.mediation.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.utils.LogUtil;

import java.util.Map;

public class AppLovinHelper {
    private static final String TAG = "AppLovinHelper";

    private static final String KEY_ZONE_ID = "zone_id";
    private static boolean mHasInit;

    /**
     * The synchronized flag check means the SDK is initialized only on the first call, however
     * many adapters call this.
     */
    public static synchronized void init(Context context) {
        if (!mHasInit) {
            AppLovinSdk.initializeSdk(context.getApplicationContext());
            mHasInit = true;
        }
    }

    public static String getZoneId(Map<String, String> serverExtras) {
        String zoneId = serverExtras.get(KEY_ZONE_ID);
        LogUtil.d(TAG, "zoneId: " + zoneId);
        return zoneId;
    }

    public static void setGdprConsent(Context context) {
        // Consent is read fresh from TorneRelAds on each call.
        AppLovinPrivacySettings.setHasUserConsent(TorneRelAds.getDefault().isGdprConsent(), context);
    }

    /**
     * Reads the "applovin.sdk.key" manifest meta-data. It returns true only for a non-empty value,
     * and returns false when there is no meta-data or when any Exception or Error is thrown.
     */
    public static boolean hasAppLovinKeyMetaData(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                Bundle metaData = applicationInfo.metaData;
                if (metaData != null) {
                    String appLovinKey = metaData.getString("applovin.sdk.key");
                    LogUtil.d(TAG, "appLovinKey: " + appLovinKey);
                    return !TextUtils.isEmpty(appLovinKey);
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Groups codes into categories and appends the raw code to the result. For example, -102 gives
     * TIMEOUT with -102 appended, and an unlisted code such as 42 falls to INTERNAL_ERROR.
     */
    public static AdError getAdError(int code) {
        AdError adError;
        switch (code) {
            case 204:
            case -300:
                adError = AdError.NO_FILL();
                break;
            case -500:
            case -102:
                adError = AdError.TIMEOUT();
                break;
            case -22:
            case -8:
            case -7:
                adError = AdError.INVALID_REQUEST();
                break;
            case -103:
                adError = AdError.NETWORK_ERROR();
                break;
            default:
                adError = AdError.INTERNAL_ERROR();
                break;
        }
        return adError.appendError(code);
    }
}
