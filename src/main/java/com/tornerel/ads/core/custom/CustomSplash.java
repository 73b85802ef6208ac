package com.tornerel.ads.core.custom;

import android.content.Context;

import com.tornerel.ads.core.api.listener.AdListener;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.internal.adapter.SplashBase;

/**
 * The base a splash adapter extends; it reports its network's events to getAdListener().
 */
public abstract class CustomSplash extends SplashBase {

    public CustomSplash(Context context, ILineItem lineItem) {
        super(context, lineItem);
    }

    protected AdListener getAdListener() {
        return getListener();
    }
}
