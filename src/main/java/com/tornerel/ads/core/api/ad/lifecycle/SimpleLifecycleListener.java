package com.tornerel.ads.core.api.ad.lifecycle;

import android.app.Activity;
import android.support.annotation.NonNull;

/**
 * A LifecycleListener that does nothing; an adapter overrides the events it needs.
 */
public class SimpleLifecycleListener implements LifecycleListener {
    @Override
    public void onPause(@NonNull Activity activity) {
    }

    @Override
    public void onResume(@NonNull Activity activity) {
    }
}
