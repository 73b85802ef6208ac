/*
 * Bridges the DspMob exchange into the mediation layer. init passes the global app id and the RTB
 * settings from server extras, then applies the current test mode. getAdError maps exchange error
 * codes onto AdError categories.
 */
package com.tornerel.ads.mediation.helper;

import android.content.Context;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.exchange.DspMob;
import com.tornerel.ads.exchange.ExchangeAdError;

import java.util.Map;

public class DspHelper {
    private static final String KEY_RTB_TOKEN = "rtb_token";
    private static final String KEY_RTB_PUB_NAME = "rtb_pub_name";
    private static final String KEY_RTB_DOMAIN = "rtb_domain";

    public static void init(Context context, Map<String, String> serverExtras) {
        // Null extras send empty strings for all three RTB values. With non-null extras, a missing
        // key is passed as null.
        if (serverExtras != null) {
            String rtb_token = serverExtras.get(KEY_RTB_TOKEN);
            String rtb_pub_name = serverExtras.get(KEY_RTB_PUB_NAME);
            String rtb_domain = serverExtras.get(KEY_RTB_DOMAIN);
            DspMob.init(context, TorneRelAds.getDefault().getAppId(),
                    rtb_token, rtb_pub_name, rtb_domain);
        } else {
            DspMob.init(context, TorneRelAds.getDefault().getAppId(), "", "", "");
        }
        // Test mode is applied after init on every call, so it tracks the current TorneRelAds
        // setting.
        DspMob.setTestMode(TorneRelAds.isTestMode());
    }

    /**
     * Codes 1 to 4 each map to their own category. Code 0 and any unknown code both become
     * INTERNAL_ERROR. Every result carries the exchange's code and message.
     */
    public static AdError getAdError(ExchangeAdError exchangeError) {
        AdError adError;
        switch (exchangeError.getCode()) {
            case 0:
                adError = AdError.INTERNAL_ERROR().appendError(exchangeError.getCode(), exchangeError.getMessage());
                break;
            case 1:
                adError = AdError.INVALID_REQUEST().appendError(exchangeError.getCode(), exchangeError.getMessage());
                break;
            case 2:
                adError = AdError.NETWORK_ERROR().appendError(exchangeError.getCode(), exchangeError.getMessage());
                break;
            case 3:
                adError = AdError.NO_FILL().appendError(exchangeError.getCode(), exchangeError.getMessage());
                break;
            case 4:
                adError = AdError.TIMEOUT().appendError(exchangeError.getCode(), exchangeError.getMessage());
                break;
            default:
                adError = AdError.INTERNAL_ERROR().appendError(exchangeError.getCode(), exchangeError.getMessage());
                break;
        }
        return adError;
    }
}
