/*
 * Checks that a feed-list loader, given a unit id, a count, a layout and a listener, reports one
 * load and then hands out feeds whose views raise shown and clicked events for that same feed once
 * attached and clicked. The anonymous listener appends each callback's name to events and each
 * feed argument to feeds, so the two lists line up with the order of the feed-bearing callbacks.
 * Each test starts from the activity returned by StandIn.startApp.
 */
package com.tornerel.ads.core.internal.loader;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.tornerel.ads.StandIn;
import com.tornerel.ads.core.api.ad.feedlist.Feed;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.FeedAdListener;
import com.tornerel.ads.mediations.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The feed-list job from the app's start: feeds with their views, whose events carry them.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedListAdLoaderTest {
    private Activity activity;
    private final List<String> events = new ArrayList<>();
    /**
     * Only shown, clicked and closed add to this list, so in the test below index 0 holds the
     * shown feed and index 1 the clicked one.
     */
    private final List<Feed> feeds = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = StandIn.startApp();
    }

    private final FeedAdListener listener = new FeedAdListener() {
        @Override public void onAdLoaded() { events.add("loaded"); }
        @Override public void onAdShown(Feed feed) { events.add("shown"); feeds.add(feed); }
        @Override public void onAdClicked(Feed feed) { events.add("clicked"); feeds.add(feed); }
        @Override public void onAdClosed(Feed feed) { events.add("closed"); feeds.add(feed); }
        @Override public void onAdFailedToLoad(AdError adError) { events.add("failed"); }
    };

    @Test
    public void mopubFeedsAreShownAndClickedWithTheirFeed() throws Exception {
        FeedListAdLoader loader = new FeedListAdLoader(activity);
        loader.setAdUnitId("feed-mopub");
        loader.setCount(3);
        loader.setNativeAdLayout(NativeAdLayout.Builder(R.layout.tornerel_ads_nativead_medium).build());
        loader.setFeedAdListener(listener);
        loader.loadAd();
        // The test waits for the first event and then expects it to be exactly "loaded"; a failure
        // or an early shown would change the list.
        StandIn.await(() -> !events.isEmpty());
        assertEquals(Arrays.asList("loaded"), events);

        List<Feed> list = loader.getFeedList();
        // The count of 3 is only an upper bound here: any list of one to three feeds passes.
        assertTrue(list.size() >= 1 && list.size() <= 3);
        Feed feed = list.get(0);
        View view = feed.getView();
        assertEquals("Title mopub-feed-1", ((TextView) view.findViewById(R.id.tornerel_ads_native_title_text)).getText().toString());

        // The test makes no show call; attaching the view as the activity's content is what it
        // waits on to bring the shown event.
        activity.setContentView(view);
        StandIn.await(() -> events.contains("shown"));
        view.performClick();
        StandIn.await(() -> events.contains("clicked"));
        assertEquals(Arrays.asList("loaded", "shown", "clicked"), events);
        // assertSame, not assertEquals: both callbacks must pass the very Feed object that
        // getFeedList returned.
        assertSame(feed, feeds.get(0));
        assertSame(feed, feeds.get(1));
    }
}
