/*
 * Prepares Google Mobile Ads for mediation. It reads the app and ad unit ids from a placement's
 * string map and initializes the SDK once per distinct non-empty app id. It builds AdMob and
 * publisher requests that carry the configured test devices, plus a non-personalized flag when
 * GDPR consent is absent. The remembered app id in mAppId is the only shared state and changes
 * only inside the synchronized init. getAdError turns the SDK's integer error codes into core
 * AdError values.
 */
package com.tornerel.ads.mediation.helper;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.ad.networkconfig.NetworkConfigs;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.mediation.networkconfig.AdMobGlobalConfig;
import com.tornerel.ads.mediation.networkconfig.DFPGlobalConfig;

import java.util.List;
import java.util.Map;

public class GoogleAdHelper {
    private static final String TAG = "GoogleAdHelper";

    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_ADUNIT_ID = "adunit_id";

    /**
     * Last app id passed to init. It is null before the first init and after an init that had no
     * id.
     */
    private static String mAppId;

    private static String getAppId(Map<String, String> extra) {
        String appId = extra.get(KEY_APP_ID);
        LogUtil.d(TAG, KEY_APP_ID + ": " + appId);
        return appId;
    }

    public static String getAdUnitId(Map<String, String> extra) {
        String adUnitId = extra.get(KEY_ADUNIT_ID);
        LogUtil.d(TAG, KEY_ADUNIT_ID + ": " + adUnitId);
        return adUnitId;
    }

    public synchronized static void init(Context context,
            Map<String, String> extra) {
        String appId = getAppId(extra);
        // If new app id is equal to old one, do not init.
        if (!TextUtils.isEmpty(appId) && TextUtils.equals(mAppId, appId)) {
            LogUtil.d(TAG, "Same AppId");
            return;
        }

        LogUtil.d(TAG, "MobileAds.initialize");

        if (!TextUtils.isEmpty(appId)) {
            MobileAds.initialize(context, appId);
        } else {
            MobileAds.initialize(context);
        }
        // Stored only after initialize returns, so if initialize throws, the old id is kept and
        // the next call tries again.
        mAppId = appId;
    }

    /**
     * Adds each test device from the AdMob global config when that config exists. When the core
     * reports no GDPR consent, an AdMobAdapter extras bundle with npa=1 is attached to request
     * non-personalized ads.
     */
    public static AdRequest getAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();

        AdMobGlobalConfig config = NetworkConfigs.getGlobalNetworkConfig(AdMobGlobalConfig.class);
        if (config != null) {
            List<String> testDeviceList = config.getTestDeviceList();
            if (testDeviceList != null && !testDeviceList.isEmpty()) {
                for (int i = 0; i < testDeviceList.size(); i++) {
                    String device = testDeviceList.get(i);
                    builder.addTestDevice(device);
                    LogUtil.d(TAG, "add AdMob Test Device: " + device);
                }
            }
        }

        Bundle extras = new Bundle();
        if (!TorneRelAds.getDefault().isGdprConsent()) {
            LogUtil.d(TAG, "request NPA");
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        } else {
            extras.putString("npa", "0");
            LogUtil.d(TAG, "request PA");
        }

        return builder.build();
    }

    /**
     * Same steps as getAdRequest, but test devices come from the DFP global config and the result
     * is a PublisherAdRequest. The npa bundle is still keyed by AdMobAdapter.
     */
    public static PublisherAdRequest getPublisherAdRequest() {
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();

        DFPGlobalConfig config = NetworkConfigs.getGlobalNetworkConfig(DFPGlobalConfig.class);
        if (config != null) {
            List<String> testDeviceList = config.getTestDeviceList();
            if (testDeviceList != null && !testDeviceList.isEmpty()) {
                for (int i = 0; i < testDeviceList.size(); i++) {
                    String device = testDeviceList.get(i);
                    builder.addTestDevice(device);
                    LogUtil.d(TAG, "add DFP Test Device: " + device);
                }
            }
        }

        if (!TorneRelAds.getDefault().isGdprConsent()) {
            LogUtil.d(TAG, "request NPA");
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        } else {
            LogUtil.d(TAG, "request PA");
        }

        return builder.build();
    }

    /**
     * Maps the four AdRequest error constants one to one onto core categories, and any other code
     * becomes INTERNAL_ERROR. Unlike the other helpers, the raw code is not appended to the
     * result.
     */
    public static AdError getAdError(int code) {
        AdError adError;
        switch (code) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                adError = AdError.INTERNAL_ERROR();
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                adError = AdError.INVALID_REQUEST();
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                adError = AdError.NETWORK_ERROR();
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                adError = AdError.NO_FILL();
                break;
            default:
                adError = AdError.INTERNAL_ERROR();
                break;
        }
        return adError;
    }
}
