/*
 * Covers two mix loaders: a view loader that puts an ad view in its own window through the calls a
 * game engine makes, and a full-screen loader that starts a separate activity. Window placement is
 * read from Robolectric's shadow window manager, taking the last added view's layout params for
 * position, height and flags. loaded() counts "loaded" events so a test can wait for the first
 * load and then tell a reload, after a repeat load or a close, by the count reaching 2.
 */
package com.tornerel.ads.core.internal.loader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.tornerel.ads.RecordingListener;
import com.tornerel.ads.StandIn;
import com.tornerel.ads.core.api.ad.mixfull.MixFullAdActivity;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.ad.nativead.layout.UnityNativeAdLayout;
import com.tornerel.ads.core.api.utils.ScreenUtil;
import com.tornerel.ads.mediations.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mix view in the game engine's window and the mix full screen, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class MixLoadersTest {
    private Activity activity;
    private final RecordingListener listener = new RecordingListener();
    private final NativeAdLayout layout = NativeAdLayout.Builder(R.layout.tornerel_ads_nativead_medium).build();

    @Before
    public void setUp() throws Exception {
        activity = StandIn.startApp();
    }

    private List<View> windows() {
        // Shadow.extract returns the Robolectric shadow behind the activity's window service,
        // whose getViews lists the views added to that window manager.
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    private WindowManager.LayoutParams lastWindow() {
        List<View> windows = windows();
        // The most recently added view is taken as the loader's window; the cast fails if its
        // params are not WindowManager.LayoutParams.
        return (WindowManager.LayoutParams) windows.get(windows.size() - 1).getLayoutParams();
    }

    private int loaded() {
        // Counting instead of checking presence is what lets a test tell the first load from a
        // reload.
        return Collections.frequency(listener.events, "loaded");
    }

    /**
     * Loads the unit through the engine's call, loadUnityAd, and waits for the first load.
     */
    private void loadUnity(MixViewLoader loader, String adUnitId) throws Exception {
        loader.setAdUnitId(adUnitId);
        loader.setAdListener(listener);
        loader.loadUnityAd();
        // The test goes on only once exactly one load has been recorded.
        StandIn.await(() -> loaded() == 1);
    }

    @Test
    public void mixViewShowsItsAdInThePositionedWindowAndRefreshesOnLoad() throws Exception {
        MixViewLoader loader = new MixViewLoader(activity);
        loader.setUnityNativeAdLayout(new UnityNativeAdLayout("tornerel_ads_nativead_medium"));
        loadUnity(loader, "mix-view");

        loader.showUnity(4);
        View adView = loader.getUnityView();
        StandIn.await(adView::isAttachedToWindow);
        assertNotNull(adView.findViewById(R.id.tornerel_ads_native_title_text));
        loader.showUnityAt(10, 20);
        // showUnityAt takes dp values: window x and y must equal 10 and 20 converted to pixels by
        // ScreenUtil.dp2px.
        assertEquals(ScreenUtil.dp2px(activity, 10), lastWindow().x);
        assertEquals(ScreenUtil.dp2px(activity, 20), lastWindow().y);

        // A second loadUnityAd while the view is shown must add a second "loaded", and the window
        // must stay FLAG_NOT_FOCUSABLE so it does not take key focus from the engine's window.
        loader.loadUnityAd();
        StandIn.await(() -> loaded() == 2);
        assertTrue((lastWindow().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
    }

    @Test
    public void mixViewShowsABannerLineItemAtItsSize() throws Exception {
        MixViewLoader loader = new MixViewLoader(activity);
        loader.setNativeAdLayout(layout);
        loadUnity(loader, "mix-view-banner");

        loader.showUnity(7);
        View bannerView = loader.getUnityView();
        StandIn.await(bannerView::isAttachedToWindow);
        // A banner line item gives a window 50 dp high in pixels.
        assertEquals(ScreenUtil.dp2px(activity, 50), lastWindow().height);
    }

    @Test
    public void relativePlacementKeepsItsOffsetsWithoutAnAd() {
        MixViewLoader loader = new MixViewLoader(activity);
        // No ad is loaded here: with a width of 100 the relative placement still adds a window
        // whose x and y are the offsets 10 and 20 in pixels.
        loader.setUnityWidth(100);
        loader.showUnityRelative(0, 10, 20);

        assertEquals(ScreenUtil.dp2px(activity, 10), lastWindow().x);
        assertEquals(ScreenUtil.dp2px(activity, 20), lastWindow().y);
    }

    @Test
    public void mixFullShowsNativeFullScreenAndReloadsOnClose() throws Exception {
        MixFullLoader loader = new MixFullLoader(activity);
        loader.setNativeAdLayout(layout);
        StandIn.load(loader, "mix-full", listener, () -> loaded() == 1);

        loader.showMixFull(true);
        // showMixFull starts an activity; the test takes the intent from the application's shadow
        // and builds MixFullAdActivity from it, with setup running create through resume.
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        ActivityController<MixFullAdActivity> full = Robolectric.buildActivity(MixFullAdActivity.class, intent).setup();
        assertNotNull(full.get().findViewById(R.id.tornerel_ads_native_title_text));
        // Clicking close and then pausing, stopping and destroying the activity must be followed
        // by a second load.
        full.get().findViewById(R.id.tornerel_ads_native_mixfull_close).performClick();
        full.pause().stop().destroy();

        StandIn.await(() -> loaded() == 2);
    }

    @Test
    public void mixFullShowsAnInterstitialItselfAndReloadsOnlyInterstitialLineItems() throws Exception {
        MixFullLoader loader = new MixFullLoader(activity);
        loader.setNativeAdLayout(layout);
        StandIn.load(loader, "mix-full-both", listener, () -> loaded() == 1);

        // Loading by the native id adds no load, while the interstitial id adds the second, so
        // only interstitial line items reload here.
        loader.loadAd("mix-b-native");
        StandIn.await(() -> true);
        assertEquals(1, loaded());
        loader.loadAd("mix-b-inter");
        StandIn.await(() -> loaded() == 2);

        // With false the loader shows the interstitial without any activity being built here, and
        // the test waits only for closed.
        loader.showMixFull(false);
        StandIn.await(() -> listener.events.contains("closed"));
    }
}
