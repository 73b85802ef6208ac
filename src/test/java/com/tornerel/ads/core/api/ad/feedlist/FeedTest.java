package com.tornerel.ads.core.api.ad.feedlist;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * Feed.findFeed, which maps a network's ad back to its Feed for the shown and clicked events.
 */
public class FeedTest {

    @Test
    public void findFeedMatchesTheSameAdObjectNotAnEqualOne() {
        String first = new String("ad");
        String second = new String("ad");
        Feed<String> firstFeed = new Feed<>(null, first);
        Feed<String> secondFeed = new Feed<>(null, second);
        List<Feed<String>> feeds = Arrays.asList(firstFeed, secondFeed);

        assertSame(secondFeed, Feed.findFeed(second, feeds));
        assertSame(firstFeed, Feed.findFeed(first, feeds));
        assertNull(Feed.findFeed(new String("ad"), feeds));
    }
}
