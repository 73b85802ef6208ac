package com.tornerel.ads.core.internal.loader;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.tornerel.ads.RecordingListener;
import com.tornerel.ads.StandIn;
import com.tornerel.ads.core.api.ad.feedlist.FeedType;
import com.tornerel.ads.core.api.ad.nativead.layout.MultiStyleNativeAdLayout;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.internal.dispatch.Dispatcher;
import com.tornerel.ads.core.internal.report.ReportData;
import com.tornerel.ads.mediations.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import ralrotix.journey.game.MainActivity;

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
    private RecordingListener listener;
    private final NativeAdLayout layout = NativeAdLayout.Builder(R.layout.tornerel_ads_nativead_medium).build();

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private NativeLoader load(String adUnitId) throws Exception {
        NativeLoader loader = new NativeLoader(activity);
        listener = new RecordingListener();
        loader.setAdUnitId(adUnitId);
        loader.setAdListener(listener);
        return loader;
    }

    private View loadView(NativeLoader loader) throws Exception {
        loader.loadAd();
        StandIn.await(() -> !listener.events.isEmpty());
        assertEquals("loaded", listener.events.get(0));
        return loader.getNativeView();
    }

    private static boolean hasCallShow() {
        for (ReportData event : Dispatcher.getInstance().takeAll()) {
            if ("ad_call_show".equals(event.getEventType())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void nativeViewIsFilledShownAndClicked() throws Exception {
        NativeLoader loader = load("native-google");
        loader.setNativeAdLayout(layout);
        View view = loadView(loader);

        TextView title = view.findViewById(R.id.tornerel_ads_native_title_text);
        assertEquals("Headline admob-native-1", title.getText().toString());
        Dispatcher.getInstance().takeAll();
        StandIn.await(() -> true);
        assertFalse(hasCallShow());

        activity.setContentView(view);
        StandIn.await(() -> listener.events.contains("shown"));
        StandIn.await(NativeLoaderTest::hasCallShow);
        view.findViewById(R.id.tornerel_ads_native_calltoaction_text).performClick();
        StandIn.await(() -> listener.events.contains("clicked"));
    }

    @Test
    public void policyAndMultiStyleLayoutsGiveViews() throws Exception {
        NativeLoader loader = load("native-google");
        loader.setNativeAdLayoutPolicy(lineItem -> layout);
        assertTrue(loadView(loader).findViewById(R.id.tornerel_ads_native_body_text) != null);

        NativeLoader multi = load("native-google");
        multi.setMultiStyleNativeAdLayout(new MultiStyleNativeAdLayout().setLayout(FeedType.LARGE_IMAGE, layout));
        assertTrue(loadView(multi).findViewById(R.id.tornerel_ads_native_body_text) != null);
    }

    @Test
    public void multiStyleLayoutFollowsTheAdsFeedType() throws Exception {
        NativeLoader loader = load("native-google");
        loader.setMultiStyleNativeAdLayout(new MultiStyleNativeAdLayout().setLayout(FeedType.VIDEO, layout));
        assertNull(loadView(loader));
    }

    @Test
    public void unitWithoutFillFails() throws Exception {
        NativeLoader loader = load("native-nofill");
        loader.loadAd();
        StandIn.await(() -> !listener.events.isEmpty());
        assertEquals(Arrays.asList("failed"), listener.events);
    }
}
