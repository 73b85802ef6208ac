/*
 * Shared base for the Google interstitial adapters. It holds one `AdListener` that converts Google
 * ad events into this framework's listener calls, and its constructor initializes `GoogleAdHelper`
 * with the line item's extras. Subclasses create their ad object after `super(...)` returns and
 * attach `mAdListener` to it.
 */
package com.tornerel.ads.mediation.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.custom.CustomInterstitial;
import com.tornerel.ads.mediation.helper.GoogleAdHelper;

abstract class BaseGoogleInterstitial extends CustomInterstitial  {

    /**
     * Field initializers run before a subclass constructor body, so this listener exists when a
     * subclass attaches it.
     */
    protected AdListener mAdListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            getAdListener().onAdLoaded();
        }

        // Impressions are ignored; "shown" is reported from `onAdOpened` instead.
        @Override
        public void onAdImpression() {

        }

        @Override
        public void onAdClicked() {
            getAdListener().onAdClicked();
        }

        @Override
        public void onAdOpened() {
            getAdListener().onAdShown();
        }

        @Override
        public void onAdLeftApplication() {
            LogUtil.d(TAG, "onAdLeftApplication");
        }

        @Override
        public void onAdClosed() {
            getAdListener().onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // Google's integer error code is converted by `GoogleAdHelper.getAdError`.
            getAdListener().onAdFailedToLoad(GoogleAdHelper.getAdError(errorCode));
        }
    };

    BaseGoogleInterstitial(Context context, ILineItem lineItem) {
        super(context, lineItem);
        // Runs before the subclass constructor creates its ad object.
        GoogleAdHelper.init(context, lineItem.getServerExtras());
    }

    /**
     * Nothing to release; subclasses do not override this.
     */
    @Override
    protected void destroy() {
    }

}
