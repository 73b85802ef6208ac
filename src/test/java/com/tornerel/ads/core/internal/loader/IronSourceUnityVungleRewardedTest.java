/*
 * Runs rewarded-video managers through full load, show, reward and close cycles for unit ids that
 * use the IronSource, Unity and Vungle adapters. An activity controller is used instead of a bare
 * activity so lifecycle steps can be driven. loadShowAndClose asserts the exact six-event
 * sequence, and each test then checks the reward the listener kept. The remaining tests cover the
 * pause state, a second IronSource unit and videos that end early.
 */
package com.tornerel.ads.core.internal.loader;

import com.ironsource.mediationsdk.IronSource;
import com.tornerel.ads.RecordingListener;
import com.tornerel.ads.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;

import ralrotix.journey.game.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rewarded-video job from the app's start with the IronSource, Unity and Vungle adapters:
 * load, show, reward, close.
 */
@RunWith(RobolectricTestRunner.class)
public class IronSourceUnityVungleRewardedTest {
    /**
     * A controller rather than an activity lets the IronSource test pause the activity afterwards.
     */
    private ActivityController<MainActivity> controller;
    private final RecordingListener listener = new RecordingListener();

    @Before
    public void setUp() throws Exception {
        controller = StandIn.startAppController();
    }

    private void loadShowAndClose(String adUnitId) throws Exception {
        RewardedVideoManager manager = StandIn.load(new RewardedVideoManager(controller.get()), adUnitId, listener);
        assertEquals("loaded", listener.events.get(0));
        manager.show();
        StandIn.await(() -> listener.events.contains("closed"));
        // The whole list is compared, so any extra, missing or reordered callback fails the test.
        assertEquals(Arrays.asList("loaded", "shown", "started", "completed", "rewarded", "closed"),
                listener.events);
    }

    @Test
    public void ironSourceLoadsShowsAndRewardsAndFollowsPause() throws Exception {
        loadShowAndClose("rewarded-ironsource");
        assertEquals("reward_is-rv-1", listener.reward.getType());
        // The expected amount is the length of "is-rv-1", that is 7.
        assertEquals("is-rv-1".length(), listener.reward.getAmount());

        // sPaused is a private static field read through reflection; getBoolean(null) works
        // because the field is static, and pausing the controller must set it to true.
        Field paused = IronSource.class.getDeclaredField("sPaused");
        paused.setAccessible(true);
        controller.pause();
        assertTrue(paused.getBoolean(null));
    }

    @Test
    public void secondIronSourceInstanceGetsItsOwnEvents() throws Exception {
        loadShowAndClose("rewarded-ironsource");
        // The listener is shared, so clearing its events lets the second full-list assertion start
        // empty, and its reward is overwritten by the second cycle.
        listener.events.clear();
        loadShowAndClose("rewarded-ironsource-2");
        assertEquals("reward_is-rv-2", listener.reward.getType());
    }

    @Test
    public void unityLoadsShowsAndRewards() throws Exception {
        loadShowAndClose("rewarded-unity");
        assertEquals("reward", listener.reward.getType());
        // For Unity the reward is expected with type "reward" and amount 0.
        assertEquals(0, listener.reward.getAmount());
    }

    @Test
    public void vungleLoadsShowsAndRewardsWithoutItem() throws Exception {
        loadShowAndClose("rewarded-vungle");
        // For Vungle no reward object is recorded, even though "rewarded" still appears among the
        // events.
        assertNull(listener.reward);
    }

    @Test
    public void videosEndedBeforeTheirEndCloseWithoutReward() throws Exception {
        for (String adUnitId : new String[] {"rewarded-unity-skip", "rewarded-vungle-skip"}) {
            // A new listener for each unit keeps one unit's events out of the next unit's
            // assertion.
            RecordingListener skipped = new RecordingListener();
            StandIn.load(new RewardedVideoManager(controller.get()), adUnitId, skipped).show();
            StandIn.await(() -> skipped.events.contains("closed"));
            // A video ended early must give started and closed but neither completed nor rewarded;
            // the unit id serves as the assertion message.
            assertEquals(adUnitId, Arrays.asList("loaded", "shown", "started", "closed"), skipped.events);
        }
    }
}
