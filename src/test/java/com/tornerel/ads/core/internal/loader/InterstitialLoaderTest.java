/*
 * Drives an interstitial loader through several configured unit ids (waterfall, sequential, a
 * cache pool and a unit with incomplete line items) and checks that each loads, shows and closes.
 * It also checks a show restricted to network ids and an unknown unit. Every loader is built by
 * load, which sets the cache count before passing loader, unit id and the shared listener to
 * StandIn.load. All assertions read the listener's recorded event names in order.
 */
package com.tornerel.ads.core.internal.loader;

import android.app.Activity;

import com.tornerel.ads.RecordingListener;
import com.tornerel.ads.StandIn;
import com.tornerel.ads.core.api.listener.AdError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * The interstitial job from the app's start: load through each strategy, show, close.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialLoaderTest {
    private Activity activity;
    private final RecordingListener listener = new RecordingListener();

    @Before
    public void setUp() throws Exception {
        activity = StandIn.startApp();
    }

    private InterstitialLoader load(String adUnitId, int cacheCount) throws Exception {
        InterstitialLoader loader = new InterstitialLoader(activity);
        // The cache-pool test reuses the waterfall unit with a count of 2; the other tests pass 0.
        loader.setCacheCount(cacheCount);
        return StandIn.load(loader, adUnitId, listener);
    }

    private void assertLoadsShowsAndCloses(InterstitialLoader loader) throws Exception {
        assertEquals("loaded", listener.events.get(0));
        loader.show(activity);
        StandIn.await(() -> listener.events.contains("closed"));
        // Only the tail from "shown" onward is compared, so events recorded between the first
        // "loaded" and "shown" do not affect the result.
        assertEquals(Arrays.asList("shown", "closed"), listener.events.subList(listener.events.indexOf("shown"), listener.events.size()));
    }

    @Test
    public void waterfallLoadsShowsAndCloses() throws Exception {
        assertLoadsShowsAndCloses(load("inter-waterfall", 0));
    }

    @Test
    public void sequentialLoadsShowsAndCloses() throws Exception {
        assertLoadsShowsAndCloses(load("inter-sequential", 0));
    }

    @Test
    public void cachePoolLoadsShowsAndCloses() throws Exception {
        assertLoadsShowsAndCloses(load("inter-waterfall", 2));
    }

    @Test
    public void showWithNetworkIdsShowsOnlyThatNetwork() throws Exception {
        InterstitialLoader loader = load("inter-waterfall", 0);
        loader.showWithNetworkIds(42);
        // A condition that is already true lets pending work run without waiting on anything;
        // after asking for network 42 the test expects no event beyond "loaded".
        StandIn.await(() -> true);
        assertEquals(Arrays.asList("loaded"), listener.events);

        // The same loader, asked for network 1, must go on to show and close.
        loader.showWithNetworkIds(1);
        StandIn.await(() -> listener.events.contains("closed"));
    }

    @Test
    public void lineItemsWithoutNetworkOrEcpmLeaveTheUnitLoadable() throws Exception {
        assertLoadsShowsAndCloses(load("inter-partial", 0));
    }

    @Test
    public void unknownAdUnitFails() throws Exception {
        load("no-such-unit", 0);
        assertEquals(Arrays.asList("failed"), listener.events);
        // The unknown unit must give a single failure whose code matches INTERNAL_ERROR; codes are
        // compared, not error objects.
        assertEquals(AdError.INTERNAL_ERROR().getCode(), listener.error.getCode());
    }
}
