package com.tornerel.ads.core.api.ad;

/**
 * Holds the types a rewarded-video app sees.
 */
public class RewardedVideoAd {

    public static class RewardItem {
        private final String type;
        private final int amount;

        public RewardItem(String type, int amount) {
            this.type = type;
            this.amount = amount;
        }

        public String getType() {
            return type;
        }

        public int getAmount() {
            return amount;
        }

        @Override
        public String toString() {
            return "RewardItem type is " + type + ", amount is " + amount;
        }
    }

    /**
     * The reward data the deprecated RewardedVideoBase.setRewardData takes, and ignores.
     */
    public static class RewardInData {
    }
}
