package com.tornerel.ads.core.internal.creative;

import android.content.Context;

import com.tornerel.ads.core.api.utils.LogUtil;

/**
 * Creative preloading at start; no creative source is configured, so it only notes the start.
 */
public class CreativePreloader {
    private static final String TAG = "CreativePreloader";

    public static void preload(Context context) {
        LogUtil.d(TAG, "preload: " + context.getPackageName());
    }
}
