/*
 * Opens a URL in whatever app handles ACTION_VIEW, when the URL is non-empty and OPEN_IN_BROWSER
 * is among the supported actions. Builder sets those actions, defaulting to OPEN_IN_BROWSER, and
 * an optional result listener. handleUrl always reports the outcome under OPEN_IN_BROWSER.
 */
package com.tornerel.ads.exchange.inner.url;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.EnumSet;
import java.util.Set;

/**
 * Opens an ad's click URL outside the app, with the first supported action, and tells the result.
 */
public class UrlHandler {
    /**
     * Used by Builder when withSupportedUrlActions is not called.
     */
    public static final Set<UrlAction> DEFAULT_URL_ACTIONS = EnumSet.of(UrlAction.OPEN_IN_BROWSER);

    private final Set<UrlAction> supportedUrlActions;
    private final ResultActions resultActions;

    private UrlHandler(Set<UrlAction> supportedUrlActions, ResultActions resultActions) {
        this.supportedUrlActions = supportedUrlActions;
        this.resultActions = resultActions;
    }

    public void handleUrl(Context context, String url) {
        boolean handled = false;
        // A null or empty URL, or a set without OPEN_IN_BROWSER, skips the intent and is reported
        // as a failure.
        if (!TextUtils.isEmpty(url) && supportedUrlActions.contains(UrlAction.OPEN_IN_BROWSER)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Lets a non-Activity context, such as the WebView's, start the viewer.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                handled = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Without a listener the outcome is dropped.
        if (resultActions != null) {
            if (handled) {
                resultActions.urlHandlingSucceeded(url, UrlAction.OPEN_IN_BROWSER);
            } else {
                resultActions.urlHandlingFailed(url, UrlAction.OPEN_IN_BROWSER);
            }
        }
    }

    public static class Builder {
        /**
         * Passing a set without OPEN_IN_BROWSER makes every handleUrl call fail.
         */
        private Set<UrlAction> supportedUrlActions = DEFAULT_URL_ACTIONS;
        private ResultActions resultActions;

        public Builder withSupportedUrlActions(Set<UrlAction> supportedUrlActions) {
            this.supportedUrlActions = supportedUrlActions;
            return this;
        }

        public Builder withResultActions(ResultActions resultActions) {
            this.resultActions = resultActions;
            return this;
        }

        public UrlHandler build() {
            return new UrlHandler(supportedUrlActions, resultActions);
        }
    }

    public interface ResultActions {
        void urlHandlingSucceeded(String url, UrlAction urlAction);

        void urlHandlingFailed(String url, UrlAction lastFailedUrlAction);
    }
}
