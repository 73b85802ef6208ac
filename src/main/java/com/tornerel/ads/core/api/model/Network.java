package com.tornerel.ads.core.api.model;

/**
 * The ad networks, by the id the server gives in a line item's "network.id"; apps pass the same
 * ids to showWithNetworkIds and showForNetworks.
 */
public enum Network {
    UNKNOWN(0, "Unknown"),
    ADMOB(1, "AdMob"),
    ADX(2, "Adx"),
    FACEBOOK(3, "Facebook"),
    MOPUB(4, "MoPub"),
    APPLOVIN(5, "AppLovin"),
    ADCOLONY(6, "AdColony"),
    IRONSOURCE(7, "IronSource"),
    UNITY(8, "Unity"),
    VUNGLE(9, "Vungle"),
    DSPMOB(10, "DspMob"),
    CREATIVE(11, "Creative");

    private final int networkId;
    private final String networkName;

    Network(int networkId, String networkName) {
        this.networkId = networkId;
        this.networkName = networkName;
    }

    /**
     * An unknown id gives UNKNOWN, never null.
     */
    public static Network fromId(int id) {
        for (Network network : values()) {
            if (network.networkId == id) {
                return network;
            }
        }
        return UNKNOWN;
    }

    public int getNetworkId() {
        return networkId;
    }

    public String getNetworkName() {
        return networkName;
    }
}
