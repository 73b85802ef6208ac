/*
 * Drives the exchange's ad formats against the StandIn server's exchange. Each test initialises
 * DspMob with an app, a token, a publisher and the server URL, then loads an ad, shows it and
 * steps the started activity by hand. The shared listener appends every callback to events in
 * order, so tests can compare whole sequences, and hit scans the request paths the exchange
 * received for tracking calls. play is the common step for video: it builds the VastActivity from
 * the next started intent, gives it a 20-second video and fires its prepared callback. The parser
 * and creative tests work on strings and do not use the server.
 */
package com.tornerel.ads.exchange;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;
import com.tornerel.ads.RecordingListener;
import com.tornerel.ads.StandIn;
import com.tornerel.ads.core.internal.loader.RewardedVideoManager;
import com.tornerel.ads.exchange.inner.creative.AdCreative;
import com.tornerel.ads.exchange.inner.interstitial.html.HtmlInterstitialAd;
import com.tornerel.ads.exchange.inner.interstitial.html.InterstitialActivity;
import com.tornerel.ads.exchange.inner.interstitial.vast.VastInterstitialAd;
import com.tornerel.ads.exchange.inner.vast.VastActivity;
import com.tornerel.ads.exchange.inner.vast.model.VastAd;
import com.tornerel.ads.exchange.inner.vast.parser.VastParser;
import com.tornerel.ads.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ad exchange's jobs against the stand-in exchange: rewarded video and VAST interstitial in the
 * VAST player, the HTML interstitial, and no fill.
 */
@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {
    private Activity activity;
    private StandInServer server;
    /**
     * Tests compare this list to whole expected sequences, so an extra, missing or reordered
     * callback fails the assertion.
     */
    private final List<String> events = new ArrayList<>();

    private final ExchangeRewardedVideoAdListener listener = new ExchangeRewardedVideoAdListener() {
        public void onAdLoaded() { events.add("loaded"); }
        // Stores the error code with the event, so a failed load reads like "failed 3" in the
        // assertions.
        public void onAdFailedToLoad(ExchangeAdError error) { events.add("failed " + error.getCode()); }
        public void onAdShown() { events.add("shown"); }
        public void onAdClicked() { events.add("clicked"); }
        public void onAdClosed() { events.add("closed"); }
        public void onVideoStart() { events.add("started"); }
        public void onVideoCompleted() { events.add("completed"); }
        public void onRewarded(ExchangeRewardedVideoAd.RewardItem rewardItem) { events.add("rewarded"); }
    };

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
        activity = StandIn.startApp();
        DspMob.init(activity, "journey-demo-app", "journey-token", "journey-pub", server.getUrl());
    }

    /**
     * Returns true if any received path starts with /exchange/track/ followed by the event name;
     * because this is a prefix match, "start" would also match a longer name that begins with it.
     */
    private boolean hit(String event) {
        for (String hit : server.getExchange().getHits()) {
            if (hit.startsWith("/exchange/track/" + event)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the started player and plays its video to the end.
     */
    private ActivityController<VastActivity> play() throws Exception {
        // show only records an intent under Robolectric, so the test waits for it and then builds
        // the activity itself.
        StandIn.await(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        ActivityController<VastActivity> player = Robolectric.buildActivity(VastActivity.class, intent).setup();
        VideoView video = player.get().findViewById(com.tornerel.ads.exchange.R.id.videoView);
        // The view and the shadow media player are both given 20000 ms, so the quartiles fall at
        // 5000, 10000 and 15000 ms.
        shadowOf(video).setDuration(20000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("video"), new ShadowMediaPlayer.MediaInfo(20000, 0));
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource("video");
        // Firing onPrepared by hand starts playback, and the start tracker that follows is what
        // the next line waits for.
        shadowOf(video).getOnPreparedListener().onPrepared(mediaPlayer);
        StandIn.await(() -> hit("start"));
        return player;
    }

    @Test
    public void rewardedVideoPlaysRewardsClosesAndLoadsAgain() throws Exception {
        ExchangeRewardedVideoAd ad = new ExchangeRewardedVideoAd(activity);
        ad.setListener(listener);
        ad.load();
        StandIn.await(() -> events.contains("loaded"));
        ad.show();
        ActivityController<VastActivity> player = play();
        VideoView video = player.get().findViewById(com.tornerel.ads.exchange.R.id.videoView);
        // Ending the video by hand is what produces completed and rewarded before the close.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // Tapping the close button and then tearing down the activity produces both the closed
        // callback and the close tracker awaited below.
        player.get().findViewById(com.tornerel.ads.exchange.R.id.imageview_close).performClick();
        player.pause().stop().destroy();
        StandIn.await(() -> events.contains("closed") && hit("close"));

        // The order is asserted exactly: shown comes before started, rewarded follows completed,
        // and closed comes last.
        assertEquals(Arrays.asList("loaded", "shown", "started", "completed", "rewarded", "closed"), events);
        assertTrue(hit("impression") && hit("complete"));

        // Loads again on the same object after the close; a lastIndexOf above zero means a second
        // loaded entry has been added after the first.
        ad.load();
        StandIn.await(() -> events.lastIndexOf("loaded") > 0);
    }

    @Test
    public void quartileTrackersReportTheHighestQuartileReached() throws Exception {
        ExchangeRewardedVideoAd ad = new ExchangeRewardedVideoAd(activity);
        ad.setListener(listener);
        ad.load();
        StandIn.await(() -> events.contains("loaded"));
        ad.show();
        VideoView video = play().get().findViewById(com.tornerel.ads.exchange.R.id.videoView);

        // 6000 of 20000 ms is 30%, which is past the first quartile only.
        video.seekTo(6000);
        StandIn.await(() -> hit("firstQuartile"));
        // 16000 ms is 80%, past both the midpoint and the third quartile; only thirdQuartile is
        // expected, and the midpoint check confirms that a skipped quartile is not sent.
        video.seekTo(16000);
        StandIn.await(() -> hit("thirdQuartile"));
        assertFalse(hit("midpoint"));
    }

    @Test
    public void vastInterstitialPlaysAndATapIsOneClick() throws Exception {
        VastInterstitialAd ad = new VastInterstitialAd(activity);
        ad.setAdListener(listener);
        ad.load();
        StandIn.await(() -> events.contains("loaded"));
        ad.show();
        VideoView video = play().get().findViewById(com.tornerel.ads.exchange.R.id.videoView);
        // A down and an up at the same point 50 ms apart make a single tap; the exact list shows
        // that it yields one clicked event, not two.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        StandIn.await(() -> events.contains("clicked"));
        assertEquals(Arrays.asList("loaded", "shown", "clicked"), events);
    }

    @Test
    public void htmlInterstitialShowsItsMarkup() throws Exception {
        // Re-initialises with the journey-html publisher, for which the server fills the HTML
        // interstitial used below.
        DspMob.init(activity, "journey-demo-app", "journey-token", "journey-html", server.getUrl());
        HtmlInterstitialAd ad = new HtmlInterstitialAd(activity);
        ad.setAdListener(listener);
        ad.load();
        StandIn.await(() -> events.contains("loaded"));
        ad.show();
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        Activity shown = Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get();
        StandIn.await(() -> events.contains("shown"));

        ViewGroup content = shown.findViewById(android.R.id.content);
        // Reaches the web view as the first child of the content view's first child, so changing
        // the interstitial's view nesting breaks this cast.
        WebView adView = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        // The data last passed to loadDataWithBaseURL is the markup the web view was given.
        assertTrue(shadowOf(adView).getLastLoadDataWithBaseURL().data.contains("Stand-in ad"));
    }

    @Test
    public void dspLineItemRewardsThroughRewardedVideoManager() throws Exception {
        RecordingListener app = new RecordingListener();
        // Runs the exchange line item through the SDK's own rewarded manager; the app's listener
        // must see a reward of type Gem.
        RewardedVideoManager manager = StandIn.load(new RewardedVideoManager(activity), "rewarded-exchange", app,
                () -> app.events.contains("loaded"));
        manager.show();
        VideoView video = play().get().findViewById(com.tornerel.ads.exchange.R.id.videoView);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        StandIn.await(() -> app.events.contains("rewarded"));
        assertEquals("Gem", app.reward.getType());
    }

    @Test
    public void vastParserReadsTheInLineAdOnly() {
        String inLine = "<VAST><Ad><InLine><Impression>i</Impression><Creatives><Creative><Linear><TrackingEvents>"
                + "<Tracking event=\"midpoint\">m</Tracking><Tracking event=\"closeLinear\">c</Tracking>"
                + "</TrackingEvents><MediaFiles><MediaFile type=\"image/png\">p</MediaFile>"
                + "<MediaFile type=\"video/mp4\">v</MediaFile></MediaFiles></Linear></Creative></Creatives>"
                + "</InLine></Ad></VAST>";
        // From the inline VAST, only the video/mp4 file is taken as the media URL, the midpoint
        // tracker becomes a quartile tracker at offset 0.5, and closeLinear becomes the single
        // close tracker.
        VastAd ad = VastParser.parse(inLine).getAd();
        assertEquals("v", ad.getMediaUrl());
        assertEquals(0.5f, ad.getQuartileTrackers().get(0).getOffset(), 0);
        assertEquals(1, ad.getCloseTrackers().size());

        // A wrapper without an inline ad parses to an invalid result, while JSON input is not VAST
        // at all and gives null.
        assertFalse(VastParser.parse("<VAST><Ad><Wrapper/></Ad></VAST>").isValid());
        assertNull(VastParser.parse("{\"html_string\":\"\"}"));
    }

    @Test
    public void creativeWithoutImpressionTrackersKeepsItsOtherTrackers() {
        // The creative has click and event trackers but no impression trackers; both of its lists
        // must still be kept.
        AdCreative creative = AdCreative.parse("{\"clicktrackers\":[\"c\"],"
                + "\"eventtrackers\":[{\"event\":\"start\",\"urls\":[\"s\"]}]}");
        assertEquals(Arrays.asList("c"), creative.clickTrackers);
        assertEquals(Arrays.asList("s"), creative.findStartTrackers());
    }

    @Test
    public void jsonResponseOfAnotherTypeFailsTheLoad() throws Exception {
        // An exchange that answers with a JSON response of type 1, which the stand-in never sends.
        HttpServer exchange = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        exchange.createContext("/", http -> {
            // A length of 0 makes the JDK HTTP server send the body chunked, so it need not be
            // sized in advance.
            http.sendResponseHeaders(200, 0);
            try (OutputStream out = http.getResponseBody()) {
                out.write("{\"response_type\":1}".getBytes("utf-8"));
            }
        });
        exchange.start();
        // The server was bound to port 0 so the system picks a free port; that port is read back
        // here to build the exchange URL.
        DspMob.init(activity, "journey-demo-app", "journey-token", "journey-pub",
                "http://127.0.0.1:" + exchange.getAddress().getPort() + "/");
        ExchangeRewardedVideoAd ad = new ExchangeRewardedVideoAd(activity);
        ad.setListener(listener);
        ad.load();
        StandIn.await(() -> !events.isEmpty());
        exchange.stop(0);
        // A reply of a type the loader does not handle fails with code 0, and no other callback
        // follows.
        assertEquals(Arrays.asList("failed 0"), events);
    }

    @Test
    public void unknownPublisherGetsNoFill() throws Exception {
        // A publisher the server does not know gets no ad; this is reported as code 3 with no
        // other callback.
        DspMob.init(activity, "journey-demo-app", "journey-token", "no-such-pub", server.getUrl());
        ExchangeRewardedVideoAd ad = new ExchangeRewardedVideoAd(activity);
        ad.setListener(listener);
        ad.load();
        StandIn.await(() -> !events.isEmpty());
        assertEquals(Arrays.asList("failed 3"), events);
    }
}
