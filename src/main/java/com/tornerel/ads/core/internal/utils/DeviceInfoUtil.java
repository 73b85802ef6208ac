/*
 * Reads device facts: the Android id from secure settings, and the brand, model and OS release
 * straight from the Build constants, which stay fixed for the process.
 */
package com.tornerel.ads.core.internal.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public class DeviceInfoUtil {

    /**
     * The Android id, or "NONE" when the device gives none.
     */
    public static String getAid(Context context) {
        String aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(aid) ? "NONE" : aid;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        // The user-visible release string, not the API level.
        return Build.VERSION.RELEASE;
    }
}
