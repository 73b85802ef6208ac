package com.tornerel.ads.core.internal.resource;

import com.tornerel.ads.core.api.utils.LogUtil;

/**
 * Runs once the global config is back; the SDK holds no resources to free at that point yet, so
 * it only notes the run.
 */
public class ResourceCleaner {
    private static final String TAG = "ResourceCleaner";

    public static void clean() {
        LogUtil.d(TAG, "clean");
    }
}
