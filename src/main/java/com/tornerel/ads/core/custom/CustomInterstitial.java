/*
 * The base class for interstitial adapters: it exposes the SDK's listener to subclasses and routes
 * the activity-taking show to the adapter's own no-argument show.
 */
package com.tornerel.ads.core.custom;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import com.tornerel.ads.core.api.listener.AdListener;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.internal.adapter.InterstitialBase;

/**
 * The base an interstitial adapter extends; it reports its network's events to getAdListener().
 */
public abstract class CustomInterstitial extends InterstitialBase {

    public CustomInterstitial(Context context, ILineItem lineItem) {
        super(context, lineItem);
    }

    /**
     * Gives subclasses the listener held by InterstitialBase; load, show, click, close and failure
     * events go here.
     */
    protected AdListener getAdListener() {
        return getListener();
    }

    /**
     * The activity is not passed on; the adapter's show() runs the same way whether or not one is
     * given.
     */
    @Override
    protected void show(@Nullable Activity activity) {
        show();
    }
}
