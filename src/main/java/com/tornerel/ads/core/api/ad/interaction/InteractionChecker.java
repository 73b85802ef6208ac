/*
 * Follows how a user meets an ad's views and whether the screen is on. An impression comes from a
 * ViewVisibilityObserver built on the stored context, and clicks go to one listener set on every
 * given view. isScreenOn asks the power service and needs no instance.
 */
package com.tornerel.ads.core.api.ad.interaction;

import android.content.Context;
import android.os.PowerManager;
import android.view.View;

import com.tornerel.ads.core.internal.visibility.ViewVisibilityCallback;
import com.tornerel.ads.core.internal.visibility.ViewVisibilityObserver;

import java.util.List;

/**
 * Tells when an ad's view is first seen, and wires the clicks on its views.
 */
public class InteractionChecker {
    private final Context context;

    public InteractionChecker(Context context) {
        this.context = context;
    }

    /**
     * A new observer is made on each call, and the listener gets onImpression whenever that
     * observer's onVisible callback fires.
     */
    public void checkImpression(View view, final SimpleImpressionListener listener) {
        new ViewVisibilityObserver(context).observe(view, new ViewVisibilityCallback() {
            @Override
            public void onVisible(View view) {
                listener.onImpression();
            }
        });
    }

    /**
     * This replaces any click listener each view already had; an empty list sets nothing.
     */
    public void checkClick(List<View> views, View.OnClickListener listener) {
        for (View view : views) {
            view.setOnClickListener(listener);
        }
    }

    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing power service counts as the screen being off.
        return powerManager != null && powerManager.isInteractive();
    }
}
