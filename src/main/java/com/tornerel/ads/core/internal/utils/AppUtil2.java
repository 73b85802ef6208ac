package com.tornerel.ads.core.internal.utils;

import android.content.Context;

import com.tornerel.ads.core.api.utils.LogUtil;

public class AppUtil2 {
    private static final String TAG = "AppUtil2";

    /**
     * Logs the app the SDK runs in.
     */
    public static void init(Context context) {
        LogUtil.d(TAG, "App: " + context.getPackageName() + ", version " + AppUtil.getAppVersion(context));
    }
}
