/*
 * Checks the waterfall's order and timing two ways. Some tests go through InterstitialLoader with
 * configured units and read the name of the line item that ended up ready. The others build
 * WaterfallMediator directly from AdUnit JSON with adapters defined here, record loaded med ids
 * and failures, and advance main looper time by hand. BiddingInterstitial drives the
 * header-bidding tests and SilentInterstitial the request-timeout test.
 */
package com.tornerel.ads.core.internal.loader2;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.tornerel.ads.RecordingListener;
import com.tornerel.ads.StandIn;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.HeaderBiddingResponse;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.custom.CustomInterstitial;
import com.tornerel.ads.core.internal.adapter.AdAdapter;
import com.tornerel.ads.core.internal.adconfig.AdUnit;
import com.tornerel.ads.core.internal.adconfig.LineItem;
import com.tornerel.ads.core.internal.listener.InnerAdListener;
import com.tornerel.ads.core.internal.loader.InterstitialLoader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The waterfall's rules: order by priority then eCPM, the next line item after a failure or after
 * its request timeout, and a line item's request timeout.
 */
@RunWith(RobolectricTestRunner.class)
public class WaterfallMediatorTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = StandIn.startApp();
    }

    private String readyLineItemName(String adUnitId) throws Exception {
        RecordingListener listener = new RecordingListener();
        InterstitialLoader loader = StandIn.load(new InterstitialLoader(activity), adUnitId, listener);
        assertEquals("loaded", listener.events.get(0));
        return loader.getReadyLineItem().getName();
    }

    @Test
    public void lowestPriorityThenHighestEcpmLoadsFirst() throws Exception {
        // The winner has priority 1 and the best eCPM, so a lower priority number comes first and
        // eCPM breaks ties.
        assertEquals("Adx priority 1 best", readyLineItemName("inter-order"));
    }

    @Test
    public void failedLineItemFallsBackToNext() throws Exception {
        // The first line item fails and the next, "Adx interstitial", must be the one left ready.
        assertEquals("Adx interstitial", readyLineItemName("inter-fallback"));
    }

    @Test
    public void lineItemPastItsRequestTimeoutLetsTheNextOneLoad() throws Exception {
        // The same check runs for a waterfall unit and a sequential unit.
        for (String adUnitId : new String[] {"inter-timeout", "inter-timeout-seq"}) {
            RecordingListener listener = new RecordingListener();
            // The main looper's clock moves at half the wall clock's pace, so the line item's load
            // has lasted its request timeout by the wall clock when the timeout message runs.
            InterstitialLoader loader = StandIn.load(new InterstitialLoader(activity), adUnitId, listener, () -> {
                // Each check of the condition also advances the main looper by 10 ms.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                return !listener.events.isEmpty();
            });
            // The unit id is the assertion message, so a failure shows which unit broke.
            assertEquals(adUnitId, "AdMob interstitial", loader.getReadyLineItem().getName());
        }
    }

    /**
     * An interstitial whose network never answers.
     */
    public static class SilentInterstitial extends CustomInterstitial {
        public SilentInterstitial(Context context, ILineItem lineItem) {
            super(context, lineItem);
        }

        @Override
        protected void loadAd() {
        }

        @Override
        protected void show() {
        }

        @Override
        protected void destroy() {
        }
    }

    private static List<String> record(WaterfallMediator<AdAdapter> mediator) {
        final List<String> loaded = new ArrayList<>();
        // Loads add their med id and failures add "failed"; shown, clicked and closed are ignored,
        // so the list keeps outcomes in order.
        mediator.setAdLoadListener(new InnerAdListener() {
            public void onAdLoaded(String medId) { loaded.add(medId); }
            public void onAdShown(String medId) { }
            public void onAdClicked(String medId) { }
            public void onAdClosed(String medId) { }
            public void onAdFailedToLoad(String medId, AdError adError) { loaded.add("failed"); }
        });
        return loaded;
    }

    /**
     * An interstitial that loads at once and bids 5.0 at once, or never answers as "quiet".
     */
    public static class BiddingInterstitial extends SilentInterstitial {
        public BiddingInterstitial(Context context, ILineItem lineItem) {
            super(context, lineItem);
        }

        @Override
        protected void headerBidding() {
            // Bids 5 synchronously unless the med id is "quiet", which never answers and leaves
            // its bid outstanding.
            if (!"quiet".equals(((LineItem) getReadyLineItem()).getMedId())) {
                getHeaderBiddingListener().onBidSuccess(HeaderBiddingResponse.Builder().setECPM(5).build());
            }
        }

        @Override
        protected void loadAd() {
            // Reports loaded at once, so the first line item tried is the one recorded.
            getAdListener().onAdLoaded();
        }
    }

    private static AdUnit biddingUnit(String... medIds) throws Exception {
        StringBuilder lineItems = new StringBuilder();
        for (String medId : medIds) {
            // Every line item uses network id 1 with an empty class; "plain" gets an empty param
            // and eCPM "3", and every other id gets header_bidding "1" and no eCPM. For example,
            // ("bid", "plain") gives a bidding item and a plain item at 3.
            lineItems.append(lineItems.length() > 0 ? "," : "").append("{\"med_id\":\"").append(medId)
                    .append("\",\"network\":{\"id\":1,\"class\":\"\",\"param\":")
                    .append(medId.equals("plain") ? "{}},\"ecpm\":\"3\"}" : "{\"header_bidding\":\"1\"}}}");
        }
        // ad_type 2 with a header_bidding_timeout of 100.
        return AdUnit.fromJson(new JSONObject("{\"ad_property\":{\"ad_id\":\"bids\",\"ad_type\":2,"
                + "\"header_bidding_timeout\":100},\"line_items\":[" + lineItems + "]}"));
    }

    private List<String> loadWithBids(AdUnit adUnit, AdUnit refreshed) {
        WaterfallMediator<AdAdapter> mediator = new WaterfallMediator<>(adUnit,
                lineItem -> new BiddingInterstitial(activity, lineItem));
        List<String> loaded = record(mediator);
        // The refreshed unit is set before loadAd, and 200 ms of main looper time, twice the
        // bidding timeout, is then allowed to pass.
        mediator.setAdUnit(refreshed);
        mediator.loadAd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return loaded;
    }

    @Test
    public void bidPriceSortsTheRefreshedConfigsLineItemFirst() throws Exception {
        // Two separate unit objects are passed, so the bid of 5 must apply to the refreshed
        // config, where it outranks plain's 3 and "bid" alone loads.
        assertEquals("[bid]", loadWithBids(biddingUnit("bid", "plain"), biddingUnit("bid", "plain")).toString());
    }

    @Test
    public void biddingTimeoutStartsTheWaterfallWhileABidIsOutstanding() throws Exception {
        AdUnit adUnit = biddingUnit("bid", "quiet");
        // "quiet" never bids; once the 100 ms bidding timeout passes the waterfall starts anyway
        // and "bid" loads.
        assertEquals("[bid]", loadWithBids(adUnit, adUnit).toString());
    }

    @Test
    public void timedOutLineItemFailsTheRoundBeforeItsOwnTimeout() throws Exception {
        // One silent line item under a request_timeout of 1; the test then advances 1100 ms.
        AdUnit adUnit = AdUnit.fromJson(new JSONObject("{\"ad_property\":{\"ad_id\":\"timeout\",\"ad_type\":2,"
                + "\"request_timeout\":1},\"line_items\":["
                + "{\"med_id\":\"slow\",\"network\":{\"id\":1,\"class\":\"\",\"param\":{}},\"priority\":1,\"ecpm\":\"9\"}]}"));
        WaterfallMediator<AdAdapter> mediator = new WaterfallMediator<>(adUnit,
                lineItem -> new SilentInterstitial(activity, lineItem));
        List<String> loaded = record(mediator);

        mediator.loadAd();
        // idle runs only what is due now, and with a silent network nothing has been recorded yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loaded.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        shadowOf(Looper.getMainLooper()).idle();

        // Once the time has passed, the only line item's timeout must end the round with a single
        // failure.
        assertEquals("[failed]", loaded.toString());
    }
}
