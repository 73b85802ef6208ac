/*
 * Loads native ads through three ways of choosing a layout: a fixed layout, a policy that picks a
 * layout per line item, and a multi-style layout keyed by feed type. The tests check the filled
 * view's text, its show and click events, an empty media slot and a no-fill failure. loader()
 * makes a new listener every time, and loadView asserts that the first event is "loaded" before
 * returning the loader's native view. Dispatcher.takeAll and StandIn.hasCallShow are used to check
 * that the show call comes only after the view is on screen.
 */
package com.tornerel.ads.core.internal.loader;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornerel.ads.RecordingListener;
import com.tornerel.ads.StandIn;
import com.tornerel.ads.core.api.ad.feedlist.FeedType;
import com.tornerel.ads.core.api.ad.nativead.layout.MultiStyleNativeAdLayout;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.internal.dispatch.Dispatcher;
import com.tornerel.ads.mediations.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The native job from the app's start: a view from the app's layout, filled, shown and clicked.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeLoaderTest {
    private Activity activity;
    /**
     * Not final: each loader() call replaces it, so a test with two loaders checks each loader's
     * events separately.
     */
    private RecordingListener listener;
    private final NativeAdLayout layout = NativeAdLayout.Builder(R.layout.tornerel_ads_nativead_medium).build();

    @Before
    public void setUp() throws Exception {
        activity = StandIn.startApp();
    }

    /**
     * A loader with a new listener; its layout is set before the load.
     */
    private NativeLoader loader() {
        NativeLoader loader = new NativeLoader(activity);
        listener = new RecordingListener();
        return loader;
    }

    private View loadView(NativeLoader loader, String adUnitId) throws Exception {
        StandIn.load(loader, adUnitId, listener);
        assertEquals("loaded", listener.events.get(0));
        // The view can be null, as the feed-type test shows.
        return loader.getNativeView();
    }

    @Test
    public void nativeViewIsFilledShownAndClicked() throws Exception {
        NativeLoader loader = loader();
        loader.setNativeAdLayout(layout);
        View view = loadView(loader, "native-google");

        TextView title = view.findViewById(R.id.tornerel_ads_native_title_text);
        assertEquals("Headline admob-native-1", title.getText().toString());
        // Dispatcher's pending items are taken first, and hasCallShow must stay false until the
        // view is set as the activity's content.
        Dispatcher.getInstance().takeAll();
        StandIn.await(() -> true);
        assertFalse(StandIn.hasCallShow());

        activity.setContentView(view);
        StandIn.await(() -> listener.events.contains("shown"));
        StandIn.await(StandIn::hasCallShow);
        // The click goes to the call-to-action text view, not to the root view.
        view.findViewById(R.id.tornerel_ads_native_calltoaction_text).performClick();
        StandIn.await(() -> listener.events.contains("clicked"));
    }

    @Test
    public void policyAndMultiStyleLayoutsGiveViews() throws Exception {
        NativeLoader loader = loader();
        // The policy returns the same layout for every line item.
        loader.setNativeAdLayoutPolicy(lineItem -> layout);
        assertTrue(loadView(loader, "native-google").findViewById(R.id.tornerel_ads_native_body_text) != null);

        NativeLoader multi = loader();
        multi.setMultiStyleNativeAdLayout(new MultiStyleNativeAdLayout().setLayout(FeedType.LARGE_IMAGE, layout));
        assertTrue(loadView(multi, "native-google").findViewById(R.id.tornerel_ads_native_body_text) != null);
    }

    @Test
    public void multiStyleLayoutFollowsTheAdsFeedType() throws Exception {
        NativeLoader loader = loader();
        loader.setMultiStyleNativeAdLayout(new MultiStyleNativeAdLayout().setLayout(FeedType.VIDEO, layout));
        // The same unit gives a view with a LARGE_IMAGE layout above, but with only VIDEO
        // registered it gives null: the layout follows the ad's feed type and there is no
        // fallback.
        assertNull(loadView(loader, "native-google"));
    }

    @Test
    public void imageWithoutDrawableOrAddressLeavesTheMediaSlotEmpty() throws Exception {
        NativeLoader loader = loader();
        loader.setNativeAdLayout(layout);
        View view = loadView(loader, "native-google-noimage");
        // The unit's image has neither a drawable nor an address, so the media container must have
        // no children.
        assertEquals(0, ((ViewGroup) view.findViewById(R.id.tornerel_ads_native_mediaview_layout)).getChildCount());
    }

    @Test
    public void unitWithoutFillFails() throws Exception {
        NativeLoader loader = loader();
        // No layout is set, and the whole event list must be just "failed".
        StandIn.load(loader, "native-nofill", listener);
        assertEquals(Arrays.asList("failed"), listener.events);
    }
}
