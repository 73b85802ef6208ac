/*
 * Thin wrappers that send a tagged message to Android's log at info or debug level.
 */
package com.tornerel.ads.exchange.util;

import android.util.Log;

public class ExchangeLogUtil {
    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
