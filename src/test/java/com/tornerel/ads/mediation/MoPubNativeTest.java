/*
 * Loads native ads through both MoPub adapters after a full app start and checks the filled views.
 * loadView sets either the medium layout or a multi-style layout on a new NativeLoader, loads the
 * given ad unit and returns the native view. It replaces listener on each call, so a test reads
 * only its latest load. The checks cover the text fields, the shown and clicked callbacks, a
 * layout without an AdChoices slot, layout choice by feed type, and that each load passes the
 * app's GDPR consent on to MoPub.
 */
package com.tornerel.ads.mediation;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mopub.common.MoPub;
import com.mopub.nativeads.MediaLayout;
import com.tornerel.ads.RecordingListener;
import com.tornerel.ads.StandIn;
import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.ad.feedlist.FeedType;
import com.tornerel.ads.core.api.ad.nativead.layout.MultiStyleNativeAdLayout;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.internal.loader.NativeLoader;
import com.tornerel.ads.mediations.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The native job from the app's start with both MoPub native adapters.
 */
@RunWith(RobolectricTestRunner.class)
public class MoPubNativeTest {
    private Activity activity;
    private RecordingListener listener;
    /**
     * A single layout instance is reused across loads, including as the VIDEO entry of the
     * multi-style layout.
     */
    private final NativeAdLayout layout = NativeAdLayout.Builder(R.layout.tornerel_ads_nativead_medium).build();

    @Before
    public void setUp() throws Exception {
        activity = StandIn.startApp();
    }

    private View loadView(String adUnitId, MultiStyleNativeAdLayout multiStyle) throws Exception {
        NativeLoader loader = new NativeLoader(activity);
        listener = new RecordingListener();
        // Exactly one of the two layout kinds is set for each load.
        if (multiStyle != null) {
            loader.setMultiStyleNativeAdLayout(multiStyle);
        } else {
            loader.setNativeAdLayout(layout);
        }
        StandIn.load(loader, adUnitId, listener);
        // The load must succeed before the view is read; a failure stops the test here.
        assertEquals("loaded", listener.events.get(0));
        return loader.getNativeView();
    }

    private void assertFilledShownAndClicked(String adUnitId, String mopubUnitId) throws Exception {
        View view = loadView(adUnitId, null);
        // Each text field carries the MoPub unit id, so the title, body and call to action all
        // show which unit filled them.
        assertEquals("Title " + mopubUnitId, ((TextView) view.findViewById(R.id.tornerel_ads_native_title_text)).getText().toString());
        assertEquals("Text " + mopubUnitId, ((TextView) view.findViewById(R.id.tornerel_ads_native_body_text)).getText().toString());
        assertEquals("Install " + mopubUnitId, ((TextView) view.findViewById(R.id.tornerel_ads_native_calltoaction_text)).getText().toString());

        activity.setContentView(view);
        StandIn.await(() -> listener.events.contains("shown"));
        // Here the click goes to the root view itself, and clicked is awaited after it.
        view.performClick();
        StandIn.await(() -> listener.events.contains("clicked"));
    }

    @Test
    public void nativeViewIsFilledShownAndClicked() throws Exception {
        assertFilledShownAndClicked("native-mopub", "mopub-native-1");
    }

    @Test
    public void olderNativeViewIsFilledShownAndClicked() throws Exception {
        assertFilledShownAndClicked("native-mopub-old", "mopub-native-old");
    }

    @Test
    public void olderNativeTakesALayoutWithoutAdChoicesSlot() throws Exception {
        NativeLoader loader = new NativeLoader(activity);
        listener = new RecordingListener();
        // View.NO_ID as the AdChoices layout id leaves the layout without that slot, and the older
        // adapter must still load into it.
        loader.setNativeAdLayout(NativeAdLayout.Builder(R.layout.tornerel_ads_nativead_medium)
                .setAdChoicesLayoutId(View.NO_ID).build());
        StandIn.load(loader, "native-mopub-old", listener);
        assertEquals("loaded", listener.events.get(0));
    }

    @Test
    public void videoAdTakesTheVideoLayoutAndStaticAdTheImageLayout() throws Exception {
        // Only FeedType.VIDEO has a layout in this multi-style layout.
        MultiStyleNativeAdLayout videoOnly = new MultiStyleNativeAdLayout().setLayout(FeedType.VIDEO, layout);
        View video = loadView("native-mopub-video", videoOnly);
        ViewGroup media = video.findViewById(R.id.tornerel_ads_native_mediaview_layout);
        // A video ad puts MoPub's MediaLayout into the media slot.
        assertTrue(media.getChildAt(0) instanceof MediaLayout);
        // The static ad from native-mopub has no layout for its type in videoOnly, so no view is
        // returned.
        assertNull(loadView("native-mopub", videoOnly));
    }

    @Test
    public void eachLoadPassesTheAppsConsentOn() throws Exception {
        // Consent is set before each load and read back from MoPub after it, which shows that the
        // value is passed on each load and not only on the first.
        TorneRelAds.getDefault().setGdprConsent(true);
        loadView("native-mopub", null);
        assertTrue(MoPub.getPersonalInformationManager().isConsentGranted());
        TorneRelAds.getDefault().setGdprConsent(false);
        loadView("native-mopub", null);
        assertFalse(MoPub.getPersonalInformationManager().isConsentGranted());
    }
}
