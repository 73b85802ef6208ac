/*
 * Runs rewarded-video managers through Google adapter units, an older Google adapter, a MoPub unit
 * and a unit whose own reward replaces the network's, each started by a different show call, then
 * checks the event tail and the reward. The last test advances main looper time by hand to check
 * that a show with no close from the network is closed after 90 seconds. load asserts that
 * "loaded" comes first and returns the manager.
 */
package com.tornerel.ads.core.internal.loader;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.tornerel.ads.RecordingListener;
import com.tornerel.ads.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rewarded-video job from the app's start with each Google adapter set and MoPub's: load, show,
 * reward, close.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedVideoManagerTest {
    private Activity activity;
    private final RecordingListener listener = new RecordingListener();

    @Before
    public void setUp() throws Exception {
        activity = StandIn.startApp();
    }

    /**
     * Takes a Context so the timeout test can pass the application context instead of the
     * activity.
     */
    private RewardedVideoManager load(Context context, String adUnitId) throws Exception {
        RewardedVideoManager manager = StandIn.load(new RewardedVideoManager(context), adUnitId, listener);
        assertEquals("loaded", listener.events.get(0));
        return manager;
    }

    private void assertRewarded(String type, int amount) throws Exception {
        StandIn.await(() -> listener.events.contains("closed"));
        assertEquals(Arrays.asList("shown", "started", "completed", "rewarded", "closed"),
                listener.events.subList(listener.events.indexOf("shown"), listener.events.size()));
        assertEquals(type, listener.reward.getType());
        assertEquals(amount, listener.reward.getAmount());
    }

    @Test
    public void googleAdapterLoadsShowsAndRewards() throws Exception {
        load(activity, "rewarded-google").show();
        // The expected amount is the id's length, for example 10 for "admob-rv-1".
        assertRewarded("Reward admob-rv-1", "admob-rv-1".length());
    }

    @Test
    public void olderGoogleAdapterLoadsShowsAndRewards() throws Exception {
        load(activity, "rewarded-google-old").showInActivity(activity);
        assertRewarded("Reward admob-rv-old", "admob-rv-old".length());
    }

    @Test
    public void mopubAdapterLoadsShowsAndRewards() throws Exception {
        load(activity, "rewarded-mopub").show();
        assertRewarded("Reward mopub-rv-1", "mopub-rv-1".length());
    }

    @Test
    public void unitRewardReplacesTheNetworks() throws Exception {
        load(activity, "rewarded-unit-reward").showForNetworks(2);
        // The unit's own reward, "Coin" with amount 50, is expected instead of the network's.
        assertRewarded("Coin", 50);
    }

    @Test
    public void showThatNeverClosesIsClosedAfter90Seconds() throws Exception {
        // Without an Activity the Google ad cannot show, so no close comes from the network.
        load(activity.getApplicationContext(), "rewarded-google").show();
        // After 89 seconds only "loaded" may be there; one more second, reaching 90, must add
        // "closed" and nothing else.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(89));
        assertEquals(Arrays.asList("loaded"), listener.events);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("loaded", "closed"), listener.events);
    }
}
