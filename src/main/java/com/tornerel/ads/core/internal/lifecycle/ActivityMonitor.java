/*
 * A single shared instance receives Activity lifecycle calls. Only resume and pause reach the
 * listeners, in the order they registered; create, start, stop, destroy and back-press are only
 * logged at debug level.
 */
package com.tornerel.ads.core.internal.lifecycle;

import android.app.Activity;

import com.tornerel.ads.core.api.ad.lifecycle.LifecycleListener;
import com.tornerel.ads.core.api.utils.LogUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives the app's Activity events and hands pause and resume on to the registered listeners.
 */
public class ActivityMonitor {
    private static final String TAG = "ActivityMonitor";
    private static final ActivityMonitor instance = new ActivityMonitor();
    /**
     * A copy-on-write list: each loop walks a snapshot, so a listener can register or unregister
     * during a callback without disturbing the current pass.
     */
    private final List<LifecycleListener> listeners = new CopyOnWriteArrayList<>();

    private ActivityMonitor() {
    }

    public static ActivityMonitor getInstance() {
        return instance;
    }

    public void register(LifecycleListener listener) {
        // Null is ignored, and a listener already present (compared by equals) is not added twice,
        // so it hears each event once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(LifecycleListener listener) {
        // Removing a listener that is not registered does nothing.
        listeners.remove(listener);
    }

    public void onCreate(Activity activity) {
        LogUtil.d(TAG, "onCreate: " + activity);
    }

    public void onStart(Activity activity) {
        LogUtil.d(TAG, "onStart: " + activity);
    }

    public void onResume(Activity activity) {
        for (LifecycleListener listener : listeners) {
            listener.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        for (LifecycleListener listener : listeners) {
            listener.onPause(activity);
        }
    }

    public void onStop(Activity activity) {
        LogUtil.d(TAG, "onStop: " + activity);
    }

    public void onDestroy(Activity activity) {
        LogUtil.d(TAG, "onDestroy: " + activity);
    }

    public void onBackPressed(Activity activity) {
        LogUtil.d(TAG, "onBackPressed: " + activity);
    }
}
