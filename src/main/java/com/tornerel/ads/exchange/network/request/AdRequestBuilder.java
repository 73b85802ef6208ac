/*
 * Builds ad-request URLs by joining the configured domain, the publisher name and "/ssp" with a
 * query string. The query carries the user agent, public IP, device id, package, app label, slot
 * size, bid floor and tag id. Variants append a request type, or a type plus orientation and IMEI.
 * getHeaders supplies the matching gzip and token headers. Configuration comes from DspMob's
 * static getters.
 */
package com.tornerel.ads.exchange.network.request;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tornerel.ads.exchange.DspMob;
import com.tornerel.ads.exchange.ip.IpHelper;
import com.tornerel.ads.exchange.ip.device.DeviceIdHelper;
import com.tornerel.ads.exchange.network.request.agent.UserAgent;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class AdRequestBuilder {
    /**
     * Once non-empty, reused for the process; an empty result is looked up again on the next call.
     */
    private static String cachedImei;

    /**
     * Returns the application label, or "" if any exception or error occurs.
     */
    private static String getAppName(Context context) {
        String name = "";
        try {
            final PackageManager pm = context.getPackageManager();
            final ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            name = pm.getApplicationLabel(applicationInfo).toString();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return name;
    }

    public static String buildUrl(Context context, int width, int height, float bidFloor) {
        final String appName = getAppName(context);
        // No separator is added between domain and publisher name. Only ua and name are
        // URL-encoded; the other values go in raw, so ip is empty until IpHelper has a reply,
        // giving "&ip=&did=".
        return getDomain() + getPubName()
                        + "/ssp?ua=" + URLEncoder.encode(UserAgent.getUserAgent(context))
                        + "&ip=" + IpHelper.getInstance().getIp()
                        + "&did=" + DeviceIdHelper.getDeviceId(context)
                        + "&bundle=" + context.getPackageName()
                        + "&name=" + URLEncoder.encode(appName)
                        + "&w=" + width
                        + "&h=" + height
                        + "&bidfloor=" + bidFloor
                        + "&tagid=" + DspMob.getTagId();
    }

    public static String buildUrlWithType(Context context, int width, int height, float bidFloor, String type) {
        // The type value is appended without encoding.
        return buildUrl(context, width, height, bidFloor) + "&r_type=" + type;
    }

    public static String buildUrlWithOrientation(Context context, int width, int height, float bidFloor, String type, int orientation) {
        String imei = getImei(context);
        // The IMEI may be empty when the permission is missing or the lookup failed.
        return buildUrlWithType(context, width, height, bidFloor, type) +
                "&orientation=" + orientation + "&imei=" + imei;
    }

    private static String getImei(Context context) {
        if (!TextUtils.isEmpty(cachedImei)) {
            return cachedImei;
        }
        // From API 23 the phone-state permission is checked at runtime and, when it is not
        // granted, TelephonyManager is never called; below 23 the call is made directly, and any
        // throwable yields "".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                try {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    cachedImei = tm.getDeviceId();
                } catch (Exception | Error e) {
                    cachedImei = "";
                }
            } else {
                cachedImei = "";
            }
        } else {
            try {
                cachedImei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            } catch (Exception | Error e) {
                cachedImei = "";
            }
        }

        return cachedImei;
    }


    /**
     * Publisher name.
     *
     * @return the string
     */
    private static String getPubName() {
        return DspMob.getPubName();
    }

    /**
     * Token.
     *
     * @return the string
     */
    private static String getToken() {
        return DspMob.getToken();
    }

    /**
     * Host.
     *
     * @return the string
     */
    private static String getDomain() {
        return DspMob.getDomain();
    }

    public static Map<String, String> getHeaders() {
        // A new map on each call; test mode sends a fixed token string in place of DspMob's token.
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept-Encoding", "gzip");
        if (DspMob.isTestMode()) {
            headers.put("X-SSP-Token", "YOUR_TEST_SSP_TOKEN");
        } else {
            headers.put("X-SSP-Token", getToken());
        }
        return headers;
    }
}
