package com.tornerel.ads.core.internal.impression;

import android.content.Context;
import android.view.View;

import com.tornerel.ads.core.internal.visibility.ViewVisibilityCallback;
import com.tornerel.ads.core.internal.visibility.ViewVisibilityObserver;

/**
 * Tells a callback when an ad view is first shown; the show is decided by
 * {@link ViewVisibilityObserver}.
 */
public class ImpressionTracker {
    private final ViewVisibilityObserver mObserver;

    public ImpressionTracker(Context context) {
        mObserver = new ViewVisibilityObserver(context);
    }

    public void track(View view, final ImpressionCallback callback) {
        mObserver.observe(view, new ViewVisibilityCallback() {
            @Override
            public void onVisible(View view) {
                callback.onViewShown(view);
                callback.onImpression(view);
            }
        });
    }

    /**
     * The same as {@link #track(View, ImpressionCallback)}.
     */
    public void trackImpression(View view, ImpressionCallback callback) {
        track(view, callback);
    }
}
