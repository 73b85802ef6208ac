/*
 * Configures the AdColony SDK from server extras, holding an app id plus a JSON array of zone ids.
 * The synchronized init reconfigures only when the zone-id set differs from the last one it
 * configured with. A configure passes the GDPR consent taken from TorneRelAds and records the zone
 * ids and an init flag.
 */
package com.tornerel.ads.mediation.helper;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.utils.LogUtil;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class AdColonyHelper {
    private static final String TAG = "AdColonyHelper";

    private static final String KEY_APPID = "app_id";
    private static final String KEY_ZONEID = "zone_id";
    private static final String KEY_ZONEIDS = "zone_ids";

    /**
     * Zone ids of the last successful configure. It stays null until one happens, so every init
     * tries again until then.
     */
    private static String[] mPreviousZoneIds;
    private static boolean mHasInit;

    private static String getAppId(Map<String, String> serverExtras) {
        String appId = serverExtras.get(KEY_APPID);
        LogUtil.d(TAG, KEY_APPID + ": " + appId);
        return appId;
    }

    /**
     * Expects the "zone_ids" extra to be a JSON array string. If it cannot be parsed, the method
     * returns null instead of throwing.
     */
    private static String[] getZoneIdArray(Map<String, String> serverExtras) {
        String zoneIds = serverExtras.get(KEY_ZONEIDS);
        try {
            JSONArray jsonArray = new JSONArray(zoneIds);
            int length = jsonArray.length();
            String[] zoneIdArray = new String[length];
            LogUtil.d(TAG, KEY_ZONEIDS + ": ");
            for (int i = 0; i < length; i++) {
                zoneIdArray[i] = jsonArray.optString(i);
                LogUtil.d(TAG, zoneIdArray[i]);
            }
            return zoneIdArray;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getZoneId(Map<String, String> serverExtras) {
        String zoneId = serverExtras.get(KEY_ZONEID);
        LogUtil.d(TAG, KEY_ZONEID + ": " + zoneId);
        return zoneId;
    }

    /**
     * Null previous means reconfigure. Null current means skip. A different length means
     * reconfigure. Otherwise both arrays are sorted in place, which also reorders the stored
     * previous array, and then compared. For example, previous {"b","a"} and current {"a","b"}
     * both sort to {"a","b"}, so no reconfigure.
     */
    private static boolean shouldReconfigure(String[] previous, String[] current) {
        if (previous == null) {
            return true;
        }
        if (current == null) {
            return false;
        }
        if (previous.length != current.length) {
            return true;
        }
        Arrays.sort(previous);
        Arrays.sort(current);
        return !Arrays.equals(previous, current);
    }

    public static synchronized void init(Context context, Map<String, String> serverExtras) {
        String[] zoneIdArray = AdColonyHelper.getZoneIdArray(serverExtras);
        // Once a configure has happened, an unparsable zone list is ignored rather than clearing
        // the previous setup.
        if (!shouldReconfigure(mPreviousZoneIds, zoneIdArray)) {
            LogUtil.d(TAG,"Not Should Reconfigure");
            return;
        }
        LogUtil.d(TAG, "Should Reconfigure");
        String appId = AdColonyHelper.getAppId(serverExtras);
        // Both an app id and at least one zone are required. Otherwise nothing is recorded, and
        // the flag and previous ids keep their old values.
        if (!TextUtils.isEmpty(appId) && zoneIdArray != null && zoneIdArray.length > 0) {
            // AdColony receives consent as the string "1" or "0", with GDPR always marked as
            // required.
            String consent = TorneRelAds.getDefault().isGdprConsent() ? "1" : "0";
            AdColonyAppOptions adColonyAppOptions = new AdColonyAppOptions()
                    .setGDPRConsentString(consent).setGDPRRequired(true);
            AdColony.configure((Application) context.getApplicationContext(),
                    adColonyAppOptions, appId, zoneIdArray);
            mPreviousZoneIds = zoneIdArray;
            mHasInit = true;
        }
    }

    public static boolean hasInit() {
        return mHasInit;
    }
}
