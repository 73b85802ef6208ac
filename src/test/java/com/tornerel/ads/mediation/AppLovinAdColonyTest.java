/*
 * Runs the AppLovin and AdColony adapters through the SDK's interstitial, native and rewarded
 * loaders after a full app start, using ad unit ids that the StandIn server maps to each network's
 * line items. loadInterstitial and showRewarded load a unit, show it and wait for closed. Both
 * return the RecordingListener, whose events list holds the callbacks in order. The error test
 * reads the ad_loaded reports from the Dispatcher, keyed by line item id, to see how each
 * network's failure is classified.
 */
package com.tornerel.ads.mediation;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.tornerel.ads.RecordingListener;
import com.tornerel.ads.StandIn;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.internal.dispatch.Dispatcher;
import com.tornerel.ads.core.internal.loader.InterstitialLoader;
import com.tornerel.ads.core.internal.loader.NativeLoader;
import com.tornerel.ads.core.internal.loader.RewardedVideoManager;
import com.tornerel.ads.core.internal.report.ReportData;
import com.tornerel.ads.mediations.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The AppLovin and AdColony adapters from the app's start, through the SDK's loaders.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLovinAdColonyTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = StandIn.startApp();
    }

    private RecordingListener loadInterstitial(String adUnitId) throws Exception {
        RecordingListener listener = new RecordingListener();
        InterstitialLoader loader = StandIn.load(new InterstitialLoader(activity), adUnitId, listener);
        // A failed load is returned without show, so callers can assert on a list that holds only
        // "failed".
        if (listener.events.contains("loaded")) {
            loader.show(activity);
            StandIn.await(() -> listener.events.contains("closed"));
        }
        return listener;
    }

    private RecordingListener showRewarded(String adUnitId) throws Exception {
        RecordingListener listener = new RecordingListener();
        RewardedVideoManager manager = StandIn.load(new RewardedVideoManager(activity), adUnitId, listener);
        // Rewarded units must load, so a failure stops the test here before show is called.
        assertEquals("loaded", listener.events.get(0));
        manager.show();
        StandIn.await(() -> listener.events.contains("closed"));
        return listener;
    }

    @Test
    public void interstitialsLoadShowAndClose() throws Exception {
        assertEquals(Arrays.asList("loaded", "shown", "closed"), loadInterstitial("inter-applovin").events);
        assertEquals(Arrays.asList("loaded", "shown", "closed"), loadInterstitial("inter-adcolony").events);
    }

    @Test
    public void networkErrorsMapToTheirKinds() throws Exception {
        // Clears reports left from start-up, so the map below holds only this load's reports.
        Dispatcher.getInstance().takeAll();
        // Every line item of this unit fails, and the app sees a single failed callback for the
        // whole unit.
        assertEquals(Arrays.asList("failed"), loadInterstitial("inter-applovin-adcolony-errors").events);

        Map<String, String> results = new HashMap<>();
        for (ReportData event : Dispatcher.getInstance().takeAll()) {
            if ("ad_loaded".equals(event.getEventType())) {
                // If one line item had several ad_loaded reports, the later one would overwrite
                // the earlier one here.
                results.put(event.getMedId(), event.getResult());
            }
        }
        // Each failure is reported as a result string: AppLovin's no fill and blank request give
        // different kinds, and AdColony's no fill gives the same kind as AppLovin's.
        assertEquals("no_fill", results.get("inter-e-al-nofill"));
        assertEquals("invalid_request", results.get("inter-e-al-blank"));
        assertEquals("no_fill", results.get("inter-e-adc-nofill"));
    }

    @Test
    public void appLovinNativeIsFilledShownAndClicked() throws Exception {
        RecordingListener listener = new RecordingListener();
        NativeLoader loader = new NativeLoader(activity);
        loader.setNativeAdLayout(NativeAdLayout.Builder(R.layout.tornerel_ads_nativead_medium).build());
        StandIn.load(loader, "native-applovin", listener);
        assertEquals("loaded", listener.events.get(0));

        View view = loader.getNativeView();
        TextView title = view.findViewById(R.id.tornerel_ads_native_title_text);
        // The title carries the AppLovin key, which shows that the adapter filled the SDK layout
        // from the network's ad.
        assertEquals("Title journey-applovin-key", title.getText().toString());
        assertNotNull(view.findViewById(R.id.applovin_media_image));
        // The shown callback is awaited only after the view is attached to the activity.
        activity.setContentView(view);
        StandIn.await(() -> listener.events.contains("shown"));
        view.findViewById(R.id.tornerel_ads_native_calltoaction_text).performClick();
        StandIn.await(() -> listener.events.contains("clicked"));
    }

    @Test
    public void rewardedVideosReward() throws Exception {
        RecordingListener appLovin = showRewarded("rewarded-applovin");
        // Type and amount come from the id: for applovin-rv-1 the type is coins:applovin-rv-1 and
        // the amount is its length, 13; for adc-rv-1 it is 8.
        assertEquals("coins:applovin-rv-1", appLovin.reward.getType());
        assertEquals("applovin-rv-1".length(), appLovin.reward.getAmount());

        RecordingListener adColony = showRewarded("rewarded-adcolony");
        assertEquals("coins:adc-rv-1", adColony.reward.getType());
        assertEquals("adc-rv-1".length(), adColony.reward.getAmount());
    }
}
