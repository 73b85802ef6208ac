/*
 * Wraps a Handler bound to a dedicated HandlerThread made per instance.
 */
package com.tornerel.ads.core.internal.utils;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs tasks one by one on a background thread of its own.
 */
public class TaskQueue {
    private final Handler handler;

    /**
     * Each queue starts its own thread and binds the handler to its looper, so tasks run off the
     * caller's thread in the order posted.
     */
    public TaskQueue() {
        HandlerThread thread = new HandlerThread("task-queue");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void post(Runnable r) {
        handler.post(r);
    }

    public void postDelayed(Runnable r, long delayMillis) {
        handler.postDelayed(r, delayMillis);
    }

    /**
     * Drops pending posts of that Runnable; a run already in progress still finishes.
     */
    public void remove(Runnable r) {
        handler.removeCallbacks(r);
    }
}
