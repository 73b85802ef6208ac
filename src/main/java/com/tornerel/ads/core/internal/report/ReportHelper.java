/*
 * Builds the encrypted JSON strings the reporting code sends and the ReportData builders that feed
 * them. Both JSON methods read the stored "uuid" preference and the SDK app id, serialize a flat
 * JSONObject and encrypt its text with the key and IV from CipherKeyUtil, returning an empty
 * string when building fails. The builder factories prefill a ReportData.Builder from an AdUnit or
 * a LineItem so callers only add a result, and toErrorCode turns an AdError's numeric code into
 * the result string used in events.
 */
package com.tornerel.ads.core.internal.report;

import android.content.Context;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.internal.adconfig.AdUnit;
import com.tornerel.ads.core.internal.adconfig.LineItem;
import com.tornerel.ads.core.internal.utils.AppUtil;
import com.tornerel.ads.core.internal.utils.CipherKeyUtil;
import com.tornerel.ads.core.internal.utils.DeviceInfoUtil;
import com.tornerel.ads.core.internal.utils.ResponseCipher;
import com.tornerel.ads.core.internal.utils.SpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportHelper {

    /**
     * Collects device and app fields, serializes them and returns the encrypted text; only a
     * JSONException is caught, and then the method returns an empty string.
     */
    public static String getDeviceInfoJson(Context context) {
        String uuid = SpUtil.getDefault().getString("uuid");
        String aid = DeviceInfoUtil.getAid(context);
        // An aid of "NONE" is sent as an empty string.
        if ("NONE".equals(aid)) aid = "";
        String phoneBrand = DeviceInfoUtil.getBrand();
        String phoneModel = DeviceInfoUtil.getModel();
        String osVersion = DeviceInfoUtil.getOsVersion();
        String appId = TorneRelAds.getDefault().getAppId();
        String appName = AppUtil.getAppName(context);
        String appVersion = AppUtil.getAppVersion(context);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", uuid);
            jsonObject.put("app_id", appId);
            // gaid and idfa are always sent as empty strings here; only aid carries a device
            // identifier.
            jsonObject.put("gaid", "");
            jsonObject.put("aid", aid);
            jsonObject.put("idfa", "");
            jsonObject.put("brand", phoneBrand);
            jsonObject.put("model", phoneModel);
            jsonObject.put("app_name", appName);
            jsonObject.put("app_v", appVersion);
            jsonObject.put("os", "Android");
            jsonObject.put("os_v", osVersion);

            return ResponseCipher.encrypt(jsonObject.toString(), CipherKeyUtil.getKey(context), CipherKeyUtil.getIv(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Copies every ReportData field into one flat object and encrypts it; callers should treat an
     * empty return as "nothing to send".
     */
    public static String getEventJson(Context context, ReportData reportData) {
        String etype = reportData.getEventType();
        String uuid = SpUtil.getDefault().getString("uuid");
        String eventId = reportData.getEventId();
        String appId = TorneRelAds.getDefault().getAppId();
        String appVersion = AppUtil.getAppVersion(context);
        String adId = reportData.getAdId();
        String medId = reportData.getMedId();
        int networkId = reportData.getOrgNetworkId();
        String adName = reportData.getAdName();
        String medName = reportData.getMedName();
        float ecpm = reportData.getEcpm();
        String result = reportData.getResult();
        String subResult = reportData.getSubResult();
        int rewardVideo = reportData.getRewardVideo();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("etype", etype);
            jsonObject.put("eid", eventId);
            jsonObject.put("uid", uuid);
            jsonObject.put("app_id", appId);
            jsonObject.put("app_v", appVersion);
            jsonObject.put("ad_id", adId);
            jsonObject.put("med_id", medId);
            jsonObject.put("org_network_id", networkId);
            jsonObject.put("ad_name", adName);
            jsonObject.put("med_name", medName);
            // The float widens to a double, and org.json rejects NaN or infinite doubles with a
            // JSONException, so such an ecpm also ends in the empty-string return.
            jsonObject.put("ecpm", ecpm);
            jsonObject.put("result", result);
            jsonObject.put("sub_result", subResult);
            jsonObject.put("reward_video", rewardVideo);
            // Encryption runs inside the same try, so a failure there is caught by the broad
            // Exception handler as well.
            return ResponseCipher.encrypt(jsonObject.toString(), CipherKeyUtil.getKey(context), CipherKeyUtil.getIv(context));
        } catch (Exception e) {
            // the event is dropped when it cannot be built
        }
        return "";
    }

    /**
     * A null adUnit is allowed; the builder then carries only the event type, with no event id, ad
     * id or ad name.
     */
    public static ReportData.Builder newRequestBuilder(String eventType, AdUnit adUnit) {
        ReportData.Builder builder = new ReportData.Builder().setEventType(eventType);
        if (adUnit != null) {
            // The event id is the AdUnit's hashCode as text, so every event built from the same
            // AdUnit object shares one id.
            builder.setEventId(String.valueOf(adUnit.hashCode()))
                    .setAdId(adUnit.getAdUnitId())
                    .setAdName(adUnit.getAdName());
        }
        return builder;
    }

    /**
     * Same prefill as newRequestBuilder, with the result fixed to "success".
     */
    public static ReportData.Builder newSuccessBuilder(String eventType, AdUnit adUnit) {
        return newRequestBuilder(eventType, adUnit).setResult("success");
    }

    /**
     * Unlike newRequestBuilder there is no null check, so lineItem and its network must be
     * non-null; the event id comes from the LineItem's hashCode instead of the ad unit's.
     */
    public static ReportData.Builder newLineItemBuilder(String eventType, LineItem lineItem) {
        return new ReportData.Builder()
                .setEventId(String.valueOf(lineItem.hashCode()))
                .setEventType(eventType)
                .setAdId(lineItem.getAdUnitId())
                .setAdName(lineItem.getAdUnitName())
                .setMedId(lineItem.getMedId())
                .setMedName(lineItem.getName())
                .setOrgNetworkId(lineItem.getNetwork().getNetworkId())
                .setEcpm(lineItem.getEcpm());
    }

    /**
     * Maps AdError codes to report strings, for example code 3 gives "no_fill" and code 4 gives
     * "timeout"; any code outside 0 to 4, such as 7, gives "other".
     */
    public static String toErrorCode(AdError error) {
        switch (error.getCode()) {
            case 0:
                return "internal_error";
            case 2:
                return "network_error";
            case 3:
                return "no_fill";
            case 1:
                return "invalid_request";
            case 4:
                return "timeout";
            default:
                return "other";
        }
    }
}
