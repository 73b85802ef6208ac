/*
 * The base class for rewarded-video adapters: it exposes the rewarded listener and routes the
 * activity-taking show to the no-argument show.
 */
package com.tornerel.ads.core.custom;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import com.tornerel.ads.core.api.listener.RewardedVideoAdListener;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.internal.adapter.RewardedVideoBase;

/**
 * The base a rewarded-video adapter extends; it reports its network's events to getAdListener().
 */
public abstract class CustomRewardedVideo extends RewardedVideoBase {

    public CustomRewardedVideo(Context context, ILineItem lineItem) {
        super(context, lineItem);
    }

    /**
     * Typed as RewardedVideoAdListener, so adapters can report video start, completion, reward and
     * reward failure besides the ad events.
     */
    protected RewardedVideoAdListener getAdListener() {
        return getListener();
    }

    /**
     * The activity is not passed on; show() runs the same with or without one.
     */
    @Override
    protected void show(@Nullable Activity activity) {
        show();
    }
}
