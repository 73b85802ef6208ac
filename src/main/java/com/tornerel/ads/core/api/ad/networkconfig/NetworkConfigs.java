/*
 * Stores network settings keyed by each config's concrete class, filled through Builder.addConfig.
 * Lookups match that class exactly. getNetworkConfigOrGlobal falls back to the global set held by
 * TorneRelAds.
 */
package com.tornerel.ads.core.api.ad.networkconfig;

import com.tornerel.ads.core.api.TorneRelAds;

import java.util.HashMap;
import java.util.Map;

/**
 * Network settings keyed by their class, for one loader or, through
 * TorneRelAds.getDefault().setGlobalNetworkConfigs, for all.
 */
public class NetworkConfigs {
    private final Map<Class<?>, NetworkConfig> configs;

    public static Builder Builder() {
        return new Builder();
    }

    private NetworkConfigs(Builder builder) {
        // The builder's map is kept, not copied, so adding to the same builder after build changes
        // this instance too.
        configs = builder.configs;
    }

    public <C> C getNetworkConfig(Class<C> clazz) {
        // A lookup by a superclass or interface misses, because keys are concrete classes. A
        // missing key gives null, which cast passes through.
        return clazz.cast(configs.get(clazz));
    }

    public <C> C getNetworkConfigOrGlobal(Class<C> clazz) {
        C config = getNetworkConfig(clazz);
        return config != null ? config : getGlobalNetworkConfig(clazz);
    }

    public static <C> C getGlobalNetworkConfig(Class<C> clazz) {
        NetworkConfigs global = TorneRelAds.getDefault().getGlobalNetworkConfigs();
        // No global set gives null.
        return global != null ? global.getNetworkConfig(clazz) : null;
    }

    public static class Builder {
        private final Map<Class<?>, NetworkConfig> configs = new HashMap<>();

        protected Builder() {
        }

        public Builder addConfig(NetworkConfig config) {
            // A second config of the same class replaces the first. A null config throws on
            // getClass.
            configs.put(config.getClass(), config);
            return this;
        }

        public NetworkConfigs build() {
            return new NetworkConfigs(this);
        }
    }
}
