// A stand-in for MoPub's UrlHandler, used by helper/MoPubHelper, not the vendor SDK.
package com.mopub.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

/**
 * handleUrl starts an ACTION_VIEW intent for the URL when any supported action other than
 * IGNORE_ABOUT_SCHEME is set. Empty URLs, and "about:" URLs while IGNORE_ABOUT_SCHEME is set, are
 * ignored.
 */
public class UrlHandler {
    private final Set<UrlAction> mActions;

    private UrlHandler(Set<UrlAction> actions) {
        mActions = actions;
    }

    public void handleUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        boolean ignoreAbout = mActions.contains(UrlAction.IGNORE_ABOUT_SCHEME);
        if (ignoreAbout && "about".equals(uri.getScheme())) {
            return;
        }
        if (mActions.size() == (ignoreAbout ? 1 : 0)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Nothing can open it; the click is dropped.
        }
    }

    public static class Builder {
        private final EnumSet<UrlAction> mActions = EnumSet.noneOf(UrlAction.class);

        public Builder withSupportedUrlActions(UrlAction... actions) {
            mActions.addAll(Arrays.asList(actions));
            return this;
        }

        public UrlHandler build() {
            return new UrlHandler(EnumSet.copyOf(mActions));
        }
    }
}
