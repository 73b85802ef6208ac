/*
 * Acts as a multi-native wrapper: it picks the Facebook implementation for a line item from the
 * native mode in its server extras, and hands that implementation this wrapper's ad and
 * header-bidding listeners so the chosen ad reports through them.
 */
package com.tornerel.ads.mediation.nativead;

import android.content.Context;
import android.support.annotation.Nullable;

import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.custom.base.BaseNative;
import com.tornerel.ads.core.custom.multi.CustomMultiNative;
import com.tornerel.ads.mediation.helper.FacebookHelper;

public class FacebookNative extends CustomMultiNative {
    public FacebookNative(Context context, ILineItem lineItem) {
        super(context, lineItem);
    }

    @Override
    @Nullable
    protected BaseNative createNative(Context context, ILineItem lineItem) {
        int mode = FacebookHelper.getNativeMode(lineItem.getServerExtras());
        // 0: normal native, 1: native banner
        switch (mode) {
            case 0:
                return new FacebookNormalNative(context, lineItem, getAdListener(), getHeaderBiddingListener());
            case 1:
                return new FacebookBannerNative(context, lineItem, getAdListener(), getHeaderBiddingListener());
            // Any other mode gets no implementation, and null is returned.
            default:
                return null;
        }
    }

}
