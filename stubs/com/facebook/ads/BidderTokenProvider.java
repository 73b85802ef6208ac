// A stand-in for Facebook Audience Network's BidderTokenProvider, used by
// helper/FacebookBidHelper, not the vendor SDK.
package com.facebook.ads;

import android.content.Context;

public class BidderTokenProvider {

    /**
     * The token is "token:" + the app's package name, or null without a context.
     */
    public static String getBidderToken(Context context) {
        if (context == null) {
            return null;
        }
        return "token:" + context.getPackageName();
    }
}
