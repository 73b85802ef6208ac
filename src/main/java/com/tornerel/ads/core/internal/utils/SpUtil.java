/*
 * Wraps one private preferences file shared process-wide.
 */
package com.tornerel.ads.core.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The SDK's SharedPreferences; init also makes the device's "uuid" once, when it is missing.
 */
public class SpUtil {
    private static final SpUtil instance = new SpUtil();
    private SharedPreferences prefs;

    private SpUtil() {
    }

    public static SpUtil getDefault() {
        return instance;
    }

    /**
     * init must run before putString, which uses prefs directly, while getString returns "" until
     * then. The uuid is written only when absent, so it stays the same across launches.
     */
    public void init(Context context) {
        prefs = context.getSharedPreferences("tornerel_ads_sp", Context.MODE_PRIVATE);
        if (!prefs.contains("uuid")) {
            putString("uuid", UUID.randomUUID().toString());
        }
    }

    public void putString(String key, String value) {
        // apply saves in the background without waiting for the write.
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return prefs == null ? "" : prefs.getString(key, "");
    }
}
