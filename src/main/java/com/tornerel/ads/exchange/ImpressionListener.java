package com.tornerel.ads.exchange;

public interface ImpressionListener {
    /**
     * firstTime is true for the first check that finds the ad visible.
     */
    void onImpression(boolean firstTime);

    void onHide();
}
