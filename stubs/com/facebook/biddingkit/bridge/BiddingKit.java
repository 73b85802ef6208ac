// A stand-in for Facebook Bidding Kit's BiddingKit, used by helper/FacebookBidHelper, not the
// vendor SDK.
package com.facebook.biddingkit.bridge;

import android.content.Context;
import android.util.Log;

/**
 * Only logs its calls; this stand-in's bidder needs no set-up.
 */
public class BiddingKit {
    private static final String TAG = "BiddingKit";

    public static void init(Context context) {
        Log.d(TAG, "init " + (context != null ? context.getPackageName() : null));
    }

    public static void setDebugBuild(boolean debugBuild) {
        Log.d(TAG, "setDebugBuild: " + debugBuild);
    }
}
