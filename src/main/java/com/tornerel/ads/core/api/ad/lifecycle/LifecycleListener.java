package com.tornerel.ads.core.api.ad.lifecycle;

import android.app.Activity;
import android.support.annotation.NonNull;

/**
 * Activity events an adapter follows, through ActivityMonitor.
 */
public interface LifecycleListener {
    void onPause(@NonNull Activity activity);

    void onResume(@NonNull Activity activity);
}
