/*
 * Log wrappers that check TorneRelAds.isLogEnable() on every call, so switching logging on or off
 * takes effect for the next message.
 */
package com.tornerel.ads.core.api.utils;

import android.util.Log;

import com.tornerel.ads.core.api.TorneRelAds;

/**
 * SDK log; prints only while TorneRelAds.setLogEnable(true) is in force.
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        if (TorneRelAds.isLogEnable()) {
            // String.valueOf turns a null message into the text "null" before it reaches Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (TorneRelAds.isLogEnable()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (TorneRelAds.isLogEnable()) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
