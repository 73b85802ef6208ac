package com.tornerel.ads;

import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.AdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * An app's listener that notes each event by name.
 */
public class RecordingListener implements AdListener {
    public final List<String> events = new ArrayList<>();
    public AdError error;

    @Override
    public void onAdLoaded() {
        events.add("loaded");
    }

    @Override
    public void onAdShown() {
        events.add("shown");
    }

    @Override
    public void onAdClicked() {
        events.add("clicked");
    }

    @Override
    public void onAdClosed() {
        events.add("closed");
    }

    @Override
    public void onAdFailedToLoad(AdError adError) {
        error = adError;
        events.add("failed");
    }
}
