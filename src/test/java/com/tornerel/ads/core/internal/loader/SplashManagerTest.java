package com.tornerel.ads.core.internal.loader;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.tornerel.ads.RecordingListener;
import com.tornerel.ads.StandIn;
import com.tornerel.ads.core.api.ad.splash.UnitySplashActivity;
import com.tornerel.ads.core.internal.dispatch.Dispatcher;
import com.tornerel.ads.mediations.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The splash job from the app's start, with the app's own splash adapter (ralrotix.journey.game.
 * AppSplash) named in the server config: into the app's container, and in the Unity splash screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashManagerTest {
    private Activity activity;
    private FrameLayout container;
    private final RecordingListener listener = new RecordingListener();

    @Before
    public void setUp() throws Exception {
        activity = StandIn.startApp();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    private SplashManager load() throws Exception {
        SplashManager splash = new SplashManager(activity);
        splash.setContainer(container);
        return StandIn.load(splash, "splash-app", listener, () -> listener.events.contains("loaded"));
    }

    @Test
    public void splashLoadsIntoContainerIsShownClickedAndClosed() throws Exception {
        Dispatcher.getInstance().takeAll();
        load();
        assertEquals(1, container.getChildCount());
        assertTrue(listener.events.containsAll(Arrays.asList("loaded", "shown")));
        StandIn.await(StandIn::hasCallShow);

        container.getChildAt(0).performClick();
        assertEquals(Arrays.asList("clicked", "closed"), listener.events.subList(2, 4));
    }

    @Test
    public void unitySplashShowsTheAppLayoutThenTheSplashOfTheSameUnit() throws Exception {
        load().showUnitySplash(R.layout.tornerel_ads_nativead_medium);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UnitySplashActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<UnitySplashActivity> controller = Robolectric.buildActivity(UnitySplashActivity.class, intent).create();
        Activity unitySplash = controller.get();
        assertNotNull(unitySplash.findViewById(R.id.tornerel_ads_native_title_text));
        controller.start().resume().visible();
        StandIn.await(() -> unitySplash.findViewById(R.id.tornerel_ads_native_title_text) == null);
    }
}
