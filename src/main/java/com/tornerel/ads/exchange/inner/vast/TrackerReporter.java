package com.tornerel.ads.exchange.inner.vast;

import android.content.Context;
import android.text.TextUtils;

import com.tornerel.ads.exchange.http.HttpRequester;

import java.util.List;

/**
 * Fires a GET at each tracker URL and ignores the answer. A null list reports nothing.
 */
public class TrackerReporter {
    public static void report(Context context, List<String> urls) {
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            report(context, url);
        }
    }

    public static void report(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            HttpRequester.request(url, null, null);
        }
    }
}
