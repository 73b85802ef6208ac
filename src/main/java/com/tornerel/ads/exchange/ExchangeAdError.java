/*
 * Holds one ad failure as a numeric code and a message, both fixed once built. noFill and
 * internalError are shortcuts for codes 3 and 0, and any other code goes through the constructor.
 */
package com.tornerel.ads.exchange;

/**
 * Codes: 0 internal error, 1 invalid request, 2 network error, 3 no fill, 4 timeout.
 */
public class ExchangeAdError {
    private final int code;
    private final String message;

    public ExchangeAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static ExchangeAdError noFill(String message) {
        return new ExchangeAdError(3, message);
    }

    public static ExchangeAdError internalError(String message) {
        return new ExchangeAdError(0, message);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
