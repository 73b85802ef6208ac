package com.tornerel.ads.core.common.sdk;

import android.content.Context;

import com.tornerel.ads.core.api.utils.LogUtil;

/**
 * Notes the SDK's start; the network SDKs start lazily in their adapters.
 */
public class SdkManager {
    private static final String TAG = "SdkManager";
    private static final SdkManager instance = new SdkManager();

    private SdkManager() {
    }

    public static SdkManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        LogUtil.d(TAG, "init: " + context.getPackageName());
    }
}
