package com.tornerel.ads.core.api.ad;

import com.tornerel.ads.exchange.ExchangeRewardedVideoAd;

/**
 * Holds the types a rewarded-video app sees.
 */
public class RewardedVideoAd {

    /**
     * A reward: its type and amount, as the exchange's rewards carry them.
     */
    public static class RewardItem extends ExchangeRewardedVideoAd.RewardItem {
        public RewardItem(String type, int amount) {
            super(type, amount);
        }
    }

    /**
     * The reward data the deprecated RewardedVideoBase.setRewardData takes, and ignores.
     */
    public static class RewardInData {
    }
}
