/*
 * Checks a splash manager that loads into a container supplied by the app and one shown through
 * the Unity splash activity. setUp makes a new FrameLayout the activity's content, and load hands
 * that container to each new manager before StandIn.load. Events come from the shared listener,
 * and StandIn.hasCallShow confirms that a show call went out.
 */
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
import static org.robolectric.Shadows.shadowOf;

/**
 * The splash job from the app's start through the SDK's AdMob splash named in the server config:
 * into the app's container, and in the Unity splash screen.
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
        // The container is the activity's whole content, so splash views placed in it are attached
        // to a window.
        activity.setContentView(container);
    }

    private SplashManager load(String adUnitId) throws Exception {
        SplashManager splash = new SplashManager(activity);
        splash.setContainer(container);
        return StandIn.load(splash, adUnitId, listener);
    }

    @Test
    public void splashLoadsThenShowsOverTheContainerAndCloses() throws Exception {
        // The Dispatcher is emptied before the load so the later hasCallShow check refers to this
        // splash.
        Dispatcher.getInstance().takeAll();
        load("splash-app");
        // The test makes no show call: loading alone must lead to shown and then closed.
        StandIn.await(() -> listener.events.contains("closed"));
        assertEquals(Arrays.asList("loaded", "shown", "closed"), listener.events);
        StandIn.await(StandIn::hasCallShow);
    }

    @Test
    public void splashWithoutAdUnitIdFailsToLoad() throws Exception {
        load("splash-empty");
        // A unit without an ad unit id must record only "failed".
        assertEquals(Arrays.asList("failed"), listener.events);
    }

    @Test
    public void unitySplashShowsTheAppLayoutUntilTheSplashOfTheSameUnitCloses() throws Exception {
        SplashManager splash = load("splash-app");
        StandIn.await(StandIn::hasCallShow);
        // showUnitySplash is called after the splash has shown, with a layout id, and must start
        // UnitySplashActivity.
        splash.showUnitySplash(R.layout.tornerel_ads_nativead_medium);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UnitySplashActivity.class.getName(), intent.getComponent().getClassName());

        // Only create runs at first, so the layout can be checked before start, resume and
        // visible.
        ActivityController<UnitySplashActivity> controller = Robolectric.buildActivity(UnitySplashActivity.class, intent).create();
        Activity unitySplash = controller.get();
        assertNotNull(unitySplash.findViewById(R.id.tornerel_ads_native_title_text));
        controller.start().resume().visible();
        // The splash activity must finish on its own once the splash of the same unit closes.
        StandIn.await(unitySplash::isFinishing);
        StandIn.await(StandIn::hasCallShow);
    }
}
