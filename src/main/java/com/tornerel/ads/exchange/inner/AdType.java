/*
 * The ad kind passed to InterstitialActivity.start; UNDEFINED is the only value.
 */
package com.tornerel.ads.exchange.inner;

public enum AdType {
    UNDEFINED
}
