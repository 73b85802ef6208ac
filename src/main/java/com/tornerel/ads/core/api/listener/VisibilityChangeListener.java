package com.tornerel.ads.core.api.listener;

/**
 * Told when an ad view's window becomes visible or stops being visible.
 */
public interface VisibilityChangeListener {
    void onVisibilityChange(boolean visible);
}
