/*
 * Restricts the shared ad loader to interstitials: an adapter the base class builds from a line
 * item is kept only if it is a CustomInterstitial, which then receives the loader's network
 * configs. Both show methods display whatever getCurrentAd returns. showWithNetworkIds instead
 * scans getAdList for a network match. All three do nothing when no ad is found.
 */
package com.tornerel.ads.core.internal.loader;

import android.app.Activity;
import android.content.Context;

import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.custom.CustomInterstitial;
import com.tornerel.ads.core.internal.adapter.AdAdapter;
import com.tornerel.ads.core.internal.adapter.InterstitialBase;
import com.tornerel.ads.core.internal.adconfig.AdType;
import com.tornerel.ads.core.internal.adconfig.LineItem;

import java.util.List;

public class InterstitialLoader extends AdLoader2<InterstitialBase> {
    public InterstitialLoader(Context context) {
        super(context);
        this.tag = AdType.Interstitial.getLabel();
    }

    @Override
    protected AdAdapter createAd(LineItem lineItem) {
        // A null adapter from the base class skips both branches and yields null without a log
        // line.
        AdAdapter ad = super.createAd(lineItem);
        if (ad instanceof CustomInterstitial) {
            CustomInterstitial customInterstitial = (CustomInterstitial) ad;
            customInterstitial.setNetworkConfigs(networkConfigs);
            return ad;
        } else if (ad != null) {
            LogUtil.e(tag, "LineItem AdType Is Not Interstitial, Check Your LineItem Config On Web");
        }
        return null;
    }

    public void show() {
        InterstitialBase ad = getCurrentAd();
        if (ad != null) {
            LogUtil.d(tag, "show");
            ad.innerShow();
        }
    }

    public void show(Activity activity) {
        InterstitialBase ad = getCurrentAd();
        if (ad != null) {
            LogUtil.d(tag, "show");
            ad.innerShow(activity);
        }
    }

    /**
     * Shows the first loaded ad whose network id is one of the given ids.
     */
    public void showWithNetworkIds(int... networkIds) {
        LogUtil.d(tag, "show, networkIds is:");
        for (int networkId : networkIds) {
            LogUtil.d(tag, "networkId : " + networkId);
        }
        List<InterstitialBase> ads = getAdList();
        if (ads != null) {
            // The ad list is the outer loop, so list order decides, not argument order: with ads
            // on networks 3 then 5 and ids (5, 3), the network-3 ad is shown. No ids, or no match,
            // shows nothing.
            for (InterstitialBase ad : ads) {
                int networkId = ad.getNetworkId();
                for (int id : networkIds) {
                    if (id == networkId) {
                        LogUtil.d(tag, "show with networkId: " + id);
                        ad.innerShow();
                        return;
                    }
                }
            }
        }
    }
}
