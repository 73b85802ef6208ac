/*
 * Checks that a tracked event is sent to the StandIn server only for an app whose global config
 * has event reports on, and stays in the Dispatcher otherwise. Each test calls start, which
 * initialises the SDK with an app id, waits for adsdk_hidden_global.txt to appear in the files
 * directory and then drains the Dispatcher. It then tracks one ad-unit-closed event and calls
 * report directly. The server's report count is taken before reporting, so reports sent during
 * start-up are not counted.
 */
package com.tornerel.ads.core.internal.tracker;

import android.content.Context;

import com.tornerel.ads.StandIn;
import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.TorneRelAdsConfiguration;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.internal.dispatch.Dispatcher;
import com.tornerel.ads.server.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Tracked events go to the event address only while the global config's event_report is on.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingReporterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private StandInServer start(String appId) throws Exception {
        StandInServer server = StandIn.server();
        TorneRelAds.getDefault().initialize(context, new TorneRelAdsConfiguration.Builder(context).appId(appId).build());
        File cached = new File(context.getFilesDir(), "adsdk_hidden_global.txt");
        // The tests treat this file as the sign that the global config has arrived; reporting
        // earlier could not tell whether event reports are on.
        StandIn.await(cached::exists);
        // Drops events queued during start-up, so the later checks see only the event that the
        // test tracks.
        Dispatcher.getInstance().takeAll();
        return server;
    }

    @Test
    public void eventsAreSentWhenEventReportIsOn() throws Exception {
        StandInServer server = start("journey-demo-app");
        int before = server.getReports().size();
        TorneRelAdsTracker.getInstance().trackAdUnitClosed(null);

        TrackingReporter.getInstance().report();

        assertTrue(server.getReports().size() > before);
        // The report at index before is the first one sent after the count was taken.
        JSONObject body = new JSONObject(server.getReports().get(before));
        assertTrue(body.getJSONArray("events").length() > 0);
        assertFalse(body.getString("device").isEmpty());
        // A sent batch leaves nothing queued in the Dispatcher.
        assertTrue(Dispatcher.getInstance().takeAll().isEmpty());
    }

    @Test
    public void eventsAreKeptWhenEventReportIsOff() throws Exception {
        StandInServer server = start("journey-quiet-app");
        int before = server.getReports().size();
        TorneRelAdsTracker.getInstance().trackAdUnitClosed(null);

        TrackingReporter.getInstance().report();

        assertEquals(before, server.getReports().size());
        // Exactly one event remains: the one tracked above, because start drained everything
        // queued before it.
        assertEquals(1, Dispatcher.getInstance().takeAll().size());
    }
}
