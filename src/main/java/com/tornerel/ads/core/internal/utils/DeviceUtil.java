/*
 * Writes one debug line naming the device's brand, model and Android release, all read through
 * DeviceInfoUtil; the context argument is not used.
 */
package com.tornerel.ads.core.internal.utils;

import android.content.Context;

import com.tornerel.ads.core.api.utils.LogUtil;

public class DeviceUtil {
    private static final String TAG = "DeviceUtil";

    /**
     * Logs the device the SDK runs on.
     */
    public static void init(Context context) {
        LogUtil.d(TAG, "Device: " + DeviceInfoUtil.getBrand() + " " + DeviceInfoUtil.getModel()
                + ", Android " + DeviceInfoUtil.getOsVersion());
    }
}
