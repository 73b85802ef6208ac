package com.tornerel.ads.core.internal.visibility;

import android.view.View;

/**
 * Told once, when an observed view first becomes visible.
 */
public interface ViewVisibilityCallback {
    void onVisible(View view);
}
