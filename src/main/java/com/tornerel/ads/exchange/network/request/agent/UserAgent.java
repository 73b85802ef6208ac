/*
 * Returns an HTTP user-agent string computed once and cached for the process. On API 17+ it uses
 * the platform's default WebView agent; on older APIs it reads a WebView's agent when called on
 * the main thread. Otherwise, or when an exception occurs, it falls back to the http.agent system
 * property.
 */
package com.tornerel.ads.exchange.network.request.agent;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class UserAgent {
    /**
     * Read once at class load; null if the property is unset.
     */
    private final static String DEFAULT_AGENT =
            System.getProperty("http.agent");
    private static String cachedUserAgent = null;
    private int width = -1;
    private int height = -1;
    private int left = -1;
    private int top = -1;

    private UserAgent() {
    }

    public static String getUserAgent(final Context context) {
        // Double-checked read: the cache is read again under the lock, so only one thread computes
        // the value; a null result leaves the cache empty, and the next call tries again.
        String userAgent = cachedUserAgent;
        if (userAgent == null) {
            synchronized (UserAgent.class) {
                userAgent = cachedUserAgent;
                if (userAgent == null) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            userAgent = WebSettings.getDefaultUserAgent(context);
                        } else if (Looper.myLooper() == Looper.getMainLooper()) {
                            final WebView webview = new WebView(context);
                            userAgent = webview.getSettings().getUserAgentString();
                        } else {
                            userAgent = DEFAULT_AGENT;
                        }
                    } catch (Exception e) {
                        userAgent = DEFAULT_AGENT;
                    }
                    cachedUserAgent = userAgent;
                }
            }
        }
        return userAgent;
    }
}
