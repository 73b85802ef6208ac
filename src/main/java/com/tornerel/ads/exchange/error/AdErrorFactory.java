package com.tornerel.ads.exchange.error;

import com.tornerel.ads.exchange.ExchangeAdError;

public class AdErrorFactory {
    /**
     * Maps an HTTP status, or -1 when no status was read, to an exchange error. 204 means the
     * exchange has no ad.
     */
    public static ExchangeAdError fromCode(int code) {
        if (code == 204) {
            return ExchangeAdError.noFill("No Fill");
        }
        if (code == -1) {
            return new ExchangeAdError(2, "Network Error");
        }
        if (code >= 400 && code < 500) {
            return new ExchangeAdError(1, "Invalid Request, http code " + code);
        }
        return ExchangeAdError.internalError("Http Error, http code " + code);
    }
}
