/*
 * Runs the Facebook adapters after a full app start, with the Facebook app registered as installed
 * in Robolectric's package manager beforehand. One RecordingListener is shared within a test. The
 * events list gathers Dispatcher reports so that event can wait for a given report type and line
 * item. The native tests check the title, shown and clicked. The rewarded test checks the full
 * callback order and the reward. The bidding tests check that a bid reorders the waterfall, that
 * its price becomes the reported eCPM, and that a failed bid is reported while later line items
 * still fill.
 */
package com.tornerel.ads.mediation;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.tornerel.ads.RecordingListener;
import com.tornerel.ads.StandIn;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.internal.dispatch.Dispatcher;
import com.tornerel.ads.core.internal.loader.NativeLoader;
import com.tornerel.ads.core.internal.loader.RewardedVideoManager;
import com.tornerel.ads.core.internal.report.ReportData;
import com.tornerel.ads.mediations.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Facebook adapters from the app's start, with the Facebook app installed as on a phone:
 * native in both modes, rewarded video, and header bidding before the waterfall.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookAdaptersTest {
    private Activity activity;
    private final RecordingListener listener = new RecordingListener();
    /**
     * Reports gathered so far; each poll in event drains the Dispatcher into this list, so a
     * report taken while looking for another one is not lost.
     */
    private final List<ReportData> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Registered before startApp, so the SDK already sees the Facebook app at its first
        // start-up.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
        activity = StandIn.startApp();
        // Drops start-up reports, so events gathers only those from the test's own loads.
        Dispatcher.getInstance().takeAll();
    }

    private View loadNative(String adUnitId) throws Exception {
        NativeLoader loader = new NativeLoader(activity);
        loader.setNativeAdLayout(NativeAdLayout.Builder(R.layout.tornerel_ads_nativead_medium).build());
        StandIn.load(loader, adUnitId, listener);
        assertEquals("loaded", listener.events.get(0));
        return loader.getNativeView();
    }

    private RewardedVideoManager loadRewarded(String adUnitId) throws Exception {
        RewardedVideoManager manager = StandIn.load(new RewardedVideoManager(activity), adUnitId, listener);
        assertEquals("loaded", listener.events.get(0));
        return manager;
    }

    private static String title(View view) {
        return ((TextView) view.findViewById(R.id.tornerel_ads_native_title_text)).getText().toString();
    }

    /** The first event of this type for this line item, awaited. */
    private ReportData event(String type, String medId) throws Exception {
        // Each poll moves every queued report into events before searching, because takeAll
        // empties the Dispatcher and a report skipped now would be gone.
        StandIn.await(() -> {
            events.addAll(Dispatcher.getInstance().takeAll());
            return find(type, medId) != null;
        });
        // Searches again after the wait and returns the first match in arrival order.
        return find(type, medId);
    }

    private ReportData find(String type, String medId) {
        for (ReportData event : events) {
            if (type.equals(event.getEventType()) && medId.equals(event.getMedId())) {
                return event;
            }
        }
        return null;
    }

    private void assertFilledShownAndClicked(View view, String placementId) throws Exception {
        // The native title is "Title " followed by the placement id, which shows which placement
        // filled the view.
        assertEquals("Title " + placementId, title(view));
        activity.setContentView(view);
        StandIn.await(() -> listener.events.contains("shown"));
        view.findViewById(R.id.tornerel_ads_native_calltoaction_text).performClick();
        StandIn.await(() -> listener.events.contains("clicked"));
    }

    @Test
    public void nativeModeGivesFilledView() throws Exception {
        assertFilledShownAndClicked(loadNative("native-facebook"), "fb-native-1");
    }

    @Test
    public void nativeBannerModeGivesFilledView() throws Exception {
        assertFilledShownAndClicked(loadNative("native-facebook-banner"), "fb-native-banner-1");
    }

    @Test
    public void rewardedLoadsShowsAndRewards() throws Exception {
        loadRewarded("rewarded-facebook").show();
        StandIn.await(() -> listener.events.contains("closed"));
        assertEquals(Arrays.asList("loaded", "shown", "started", "completed", "rewarded", "closed"),
                listener.events);
        assertEquals("Gem", listener.reward.getType());
        // The Facebook rewarded ad gives the app a reward of type Gem with amount 5.
        assertEquals(5, listener.reward.getAmount());
    }

    @Test
    public void bidMovesItsLineItemAheadInTheWaterfall() throws Exception {
        // Before the bid the plain line item (eCPM 0.5) comes first; the bid (at least 1.00) wins.
        assertEquals("Title fb-native-bid", title(loadNative("native-facebook-bidding")));
    }

    @Test
    public void bidPriceBecomesTheLineItemsEcpm() throws Exception {
        loadRewarded("rewarded-facebook-bidding").show();
        StandIn.await(() -> listener.events.contains("closed"));
        // The expected bid comes from the hash of "fb-app-journey/fb-rv-bid": floorMod keeps the
        // remainder in 0..999, so the price lies between 1.00 and 10.99; a remainder of 234 would
        // give 3.34.
        float bid = (100 + Math.floorMod("fb-app-journey/fb-rv-bid".hashCode(), 1000)) / 100f;
        // The ad_loaded report for the bidding line item must carry the bid price as its eCPM, to
        // within 0.001.
        assertEquals(bid, event("ad_loaded", "rv-fb-bid").getEcpm(), 0.001);
    }

    @Test
    public void failedBidIsReportedAndTheWaterfallGoesOn() throws Exception {
        // With no bid, the waterfall moves on to the plain line items and fills from
        // fb-native-plain-2.
        assertEquals("Title fb-native-plain-2", title(loadNative("native-facebook-nobid")));
        // The bid's own line item is still reported, with a no_fill result.
        assertEquals("no_fill", event("ad_loaded", "native-nb-bid").getResult());
    }
}
