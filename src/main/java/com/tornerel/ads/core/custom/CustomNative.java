package com.tornerel.ads.core.custom;

import android.content.Context;

import com.tornerel.ads.core.api.listener.AdListener;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.internal.adapter.NativeBase;

/**
 * The base a native adapter extends; it reports its network's events to getAdListener().
 */
public abstract class CustomNative extends NativeBase {

    public CustomNative(Context context, ILineItem lineItem) {
        super(context, lineItem);
    }

    protected AdListener getAdListener() {
        return getListener();
    }
}
