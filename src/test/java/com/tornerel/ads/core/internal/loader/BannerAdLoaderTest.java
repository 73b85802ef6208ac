/*
 * Drives BannerAdLoader on a started app with units the test server serves, counting loads by
 * overriding loadAd. The tests load and show a banner, then check the container's child, the
 * popup's window position for position codes and raw coordinates, and hiding; that a refresh
 * replaces the banner; that refresh pauses while the loader is gone, the screen is off or the
 * popup is hidden; that a failed load retries once its empty container is attached; and that an
 * unknown unit keeps failing until destroy. Time is advanced by idling Robolectric's main looper,
 * while StandIn.await also sleeps real time between checks.
 */
package com.tornerel.ads.core.internal.loader;

import android.app.Activity;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.tornerel.ads.RecordingListener;
import com.tornerel.ads.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The banner job from the app's start: a Unity banner in the app's container, shown in the popup
 * over the Activity, moved, refreshed and hidden. The screen is 480x800 at density 1, the banner
 * 320x50.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class BannerAdLoaderTest {
    private Activity activity;
    private FrameLayout container;
    private RecordingListener listener;
    /**
     * Counts every loadAd call on the loader, the first one and each refresh or retry, through the
     * subclass below.
     */
    private int loads;

    @Before
    public void setUp() throws Exception {
        activity = StandIn.startApp();
        container = new FrameLayout(activity);
    }

    private BannerAdLoader loader(String adUnitId) {
        // An anonymous subclass, so that reloads the loader starts on itself go through the
        // override and are counted.
        BannerAdLoader loader = new BannerAdLoader(activity, container) {
            @Override
            public void loadAd() {
                loads++;
                super.loadAd();
            }
        };
        listener = new RecordingListener();
        loader.setAdUnitId(adUnitId);
        loader.setAdListener(listener);
        return loader;
    }

    private BannerAdLoader loadAndShow() throws Exception {
        BannerAdLoader loader = loader("banner-unity");
        loader.loadAndShow();
        StandIn.await(() -> listener.events.contains("shown"));
        return loader;
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void assertPopupAt(int x, int y) throws Exception {
        StandIn.await(() -> true);
        // The popup's position is read from the window layout params of its root view.
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) popup().getContentView().getRootView().getLayoutParams();
        assertEquals(x + "," + y, lp.x + "," + lp.y);
    }

    /**
     * The refresh time is 1 s; a closed gate looks again every 5 s.
     */
    private void assertNoRefresh() {
        int count = loads;
        // Twenty seconds of looper time cover many 1 s refresh times and several 5 s gate checks,
        // so any reload that was due would have raised loads.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals(count, loads);
    }

    private void awaitReload() throws Exception {
        int count = loads;
        StandIn.await(() -> {
            // Each pass moves looper time on by one refresh interval, and await also sleeps real
            // time between passes.
            ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
            return loads > count;
        });
    }

    @Test
    public void bannerIsShownInContainerAndPopupAtPositionsAndHidden() throws Exception {
        BannerAdLoader loader = loadAndShow();
        assertEquals(1, container.getChildCount());
        assertTrue(popup().isShowing());
        assertSame(container, popup().getContentView());
        // Code 0 is the top left corner.
        assertPopupAt(0, 0);

        loader.show(8);
        // Code 8 is bottom right: x = 480 - 320 = 160 and y = 800 - 50 = 750.
        assertPopupAt(160, 750);
        // With two numbers, the popup goes to those raw coordinates.
        loader.show(10, 20);
        assertPopupAt(10, 20);

        loader.hide();
        StandIn.await(() -> true);
        assertFalse(popup().isShowing());
    }

    @Test
    public void bannerRefreshesAfterRefreshTime() throws Exception {
        loadAndShow();
        View first = container.getChildAt(0);
        // 900 ms is under the 1 s refresh time, so there has been no reload yet.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertEquals(1, loads);

        // The adapter also waits the refresh time in real time between loads, failing until then.
        StandIn.await(() -> {
            ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
            // Done once a new view has replaced the first and the latest event is shown again.
            return container.getChildAt(0) != first
                    && listener.events.get(listener.events.size() - 1).equals("shown");
        });
        assertTrue(popup().isShowing());
    }

    @Test
    public void refreshWaitsForVisibleStateScreenOnAndShownContainer() throws Exception {
        BannerAdLoader loader = loadAndShow();
        // A GONE loader blocks refresh; it is made visible again before the next condition is
        // tried.
        loader.setVisibility(View.GONE);
        assertNoRefresh();
        loader.setVisibility(View.VISIBLE);

        // A non-interactive screen blocks refresh too; turning it back on lets the next gate check
        // reload.
        shadowOf(activity.getSystemService(PowerManager.class)).setIsInteractive(false);
        assertNoRefresh();
        shadowOf(activity.getSystemService(PowerManager.class)).setIsInteractive(true);
        awaitReload();

        // Once hidden, the popup is no longer showing, which blocks refresh as well.
        loader.hide();
        assertNoRefresh();
    }

    @Test
    public void failedBannerRetriesWhileItsEmptyContainerIsAttached() throws Exception {
        BannerAdLoader loader = loader("banner-unity-nofill");
        loader.loadAd();
        StandIn.await(() -> listener.events.contains("failed"));
        // While the failed container is not attached, no retry is made.
        assertNoRefresh();

        // Empty and wrapping its content, the container has no area to be seen.
        LinearLayout root = new LinearLayout(activity);
        root.addView(container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Attaching the empty container to the Activity's content is what lets the retry run.
        activity.setContentView(root);
        awaitReload();
    }

    @Test
    public void unknownUnitFailsEachTryAndIsRetriedUntilDestroyed() throws Exception {
        BannerAdLoader loader = loader("no-such-unit");
        loader.loadAd();
        StandIn.await(() -> listener.events.contains("failed"));
        // The retry for the unknown unit fails too, which gives the second event.
        awaitReload();
        StandIn.await(() -> listener.events.size() == 2);
        // Exactly two loads: the first one and one retry.
        assertEquals(2, loads);

        loader.destroy();
        // After destroy, no further retry is scheduled.
        assertNoRefresh();
    }
}
