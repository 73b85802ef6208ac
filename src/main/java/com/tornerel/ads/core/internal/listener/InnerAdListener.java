package com.tornerel.ads.core.internal.listener;

/**
 * The ad events a loader hears from its strategy when the app listens without feeds.
 */
public interface InnerAdListener extends AdListener2 {
}
