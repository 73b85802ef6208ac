package com.tornerel.ads.core.internal.impression;

import android.view.View;

/**
 * Told when a tracked view is shown; both methods are called then, so a caller overrides the one
 * it needs.
 */
public interface ImpressionCallback {
    default void onViewShown(View view) {
    }

    default void onImpression(View view) {
    }
}
