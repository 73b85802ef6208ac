package com.tornerel.ads.core.api.listener;

/**
 * Told when an ad view has made an impression.
 */
public interface ImpressionListener {
    void onImpression();
}
