package com.tornerel.ads.core.api.ad.interaction;

import com.tornerel.ads.core.api.listener.ImpressionListener;

/**
 * An ImpressionListener to override only what is needed.
 */
public class SimpleImpressionListener implements ImpressionListener {
    @Override
    public void onImpression() {
    }
}
