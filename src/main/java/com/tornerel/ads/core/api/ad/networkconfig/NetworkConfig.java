package com.tornerel.ads.core.api.ad.networkconfig;

/**
 * The settings an app gives one network; NetworkConfigs holds one of each class.
 */
public abstract class NetworkConfig {
}
