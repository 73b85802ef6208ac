// A stand-in for AppLovin's AppLovinSdk, used by helper/AppLovinHelper,
// interstitial/AppLovinInterstitial, rewardedvideo/AppLovinRewardedVideo and
// nativead/AppLovinNative, not the vendor SDK.
package com.applovin.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance per SDK key, the key being the manifest meta-data "applovin.sdk.key" (null when
 * absent), read on every getInstance.
 */
public class AppLovinSdk {
    private static final String TAG = "AppLovinSdk";
    private static final Map<String, AppLovinSdk> sInstances = new HashMap<>();

    private final AppLovinAdService mAdService;
    private final AppLovinNativeAdService mNativeAdService;

    private AppLovinSdk(String sdkKey) {
        mAdService = new AppLovinAdService(sdkKey);
        mNativeAdService = new AppLovinNativeAdService(sdkKey);
    }

    /**
     * In this stub it only finds or creates the keyed instance and logs, whereas the real AppLovin
     * SDK starts its initialization here.
     */
    public static void initializeSdk(Context context) {
        getInstance(context);
        Log.d(TAG, "initializeSdk " + context.getPackageName());
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        String sdkKey = readSdkKey(context);
        AppLovinSdk sdk = sInstances.get(sdkKey);
        if (sdk == null) {
            sdk = new AppLovinSdk(sdkKey);
            sInstances.put(sdkKey, sdk);
        }
        return sdk;
    }

    public AppLovinAdService getAdService() {
        return mAdService;
    }

    public AppLovinNativeAdService getNativeAdService() {
        return mNativeAdService;
    }

    private static String readSdkKey(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return metaData != null ? metaData.getString("applovin.sdk.key") : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
