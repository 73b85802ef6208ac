package com.tornerel.ads.core.api.ad;

/**
 * Cache loading: how many ads to keep ready, and how a line item's wait after an error or a no
 * fill (in ms) grows by the delay factor from its minimum to its maximum.
 */
public class CLConfig {
    private int cacheCount = 1;
    private int minErrorTime = 10 * 1000;
    private int maxErrorTime = 2 * 60 * 1000;
    private int minFreezeTime = 30 * 1000;
    private int maxFreezeTime = 5 * 60 * 1000;
    private float delayFactor = 2;

    public void setCacheCount(int cacheCount) {
        this.cacheCount = cacheCount;
    }

    public int getCacheCount() {
        return cacheCount;
    }

    public int getMinErrorTime() {
        return minErrorTime;
    }

    public int getMaxErrorTime() {
        return maxErrorTime;
    }

    public int getMinFreezeTime() {
        return minFreezeTime;
    }

    public int getMaxFreezeTime() {
        return maxFreezeTime;
    }

    public float getDelayFactor() {
        return delayFactor;
    }

    @Override
    public String toString() {
        return "cacheCount is " + cacheCount + ", errorTime is " + minErrorTime + "-" + maxErrorTime
                + "ms, freezeTime is " + minFreezeTime + "-" + maxFreezeTime + "ms, delayFactor is " + delayFactor;
    }
}
