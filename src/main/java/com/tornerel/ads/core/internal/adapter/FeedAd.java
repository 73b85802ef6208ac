/*
 * Extends the base flow for feed ads that deliver a list of items rendered into views. Loads mark
 * the status ready, flag the cached list as stale and notify the InnerFeedAdListener;
 * innerGetFeedList marks the ad consumed and calls getFeedList again only after a new load. To
 * build a view, the code picks a layout, inflates it, asks the subclass for the view and attaches
 * an impression tracker that reports the show. Per-item show, click and close events are
 * de-duplicated with lists, while events without an item pass straight through.
 */
package com.tornerel.ads.core.internal.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.tornerel.ads.core.api.ad.feedlist.Feed;
import com.tornerel.ads.core.api.ad.feedlist.FeedData;
import com.tornerel.ads.core.api.ad.feedlist.FeedType;
import com.tornerel.ads.core.api.ad.nativead.layout.INativeAdLayoutPolicy;
import com.tornerel.ads.core.api.ad.nativead.layout.InteractiveArea;
import com.tornerel.ads.core.api.ad.nativead.layout.MultiStyleNativeAdLayout;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.ad.nativeinteraction.InteractionArea;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.FeedAdListener;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.impression.ImpressionCallback;
import com.tornerel.ads.core.internal.impression.ImpressionTracker;
import com.tornerel.ads.core.internal.listener.InnerAdListener;
import com.tornerel.ads.core.internal.listener.InnerFeedAdListener;

import java.util.ArrayList;
import java.util.List;

public abstract class FeedAd<T>
        extends BaseAd {
    private NativeAdLayout layout;
    private INativeAdLayoutPolicy layoutPolicy;
    private MultiStyleNativeAdLayout multiStyleLayout;
    private List<Feed<T>> feedList;
    private boolean needRefresh;
    /**
     * Defaults to 1. getCount maps non-positive values to 1, so setCount(0) or setCount(-3) both
     * yield 1.
     */
    private int count = 1;
    /**
     * Created lazily and matched with contains (equals). They hold items already reported, so a
     * repeat event for the same Feed is detected.
     */
    private List<Feed> shownFeeds;
    private List<Feed> clickedFeeds;
    private List<Feed> closedFeeds;

    private InnerFeedAdListener innerFeedListener;

    protected FeedAd(Context context, ILineItem lineItem) {
        super(context, lineItem);
    }

    /**
     * Deliberately empty: feed ads report events through setFeedAdListener instead, so
     * InnerAdListener is ignored.
     */
    @Override
    public void setAdListener(InnerAdListener listener) {
    }

    /**
     * Its callbacks carry the Feed item, so shows, clicks and closes can be tracked per item.
     */
    protected FeedAdListener getFeedAdListener() {
        return feedAdListener;
    }

    /**
     * The listener that receives feed load, show, click, close and failure events, since
     * setAdListener is empty.
     */
    public void setFeedAdListener(InnerFeedAdListener innerFeedAdListener) {
        this.innerFeedListener = innerFeedAdListener;
    }

    /**
     * 广告个数：正整数。
     */
    public int getCount() {
        return count <= 0 ? 1 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setNativeAdLayout(NativeAdLayout layout) {
        this.layout = layout;
    }

    public void setNativeAdLayout(INativeAdLayoutPolicy layoutPolicy) {
        this.layoutPolicy = layoutPolicy;
    }

    public void setNativeAdLayout(MultiStyleNativeAdLayout layout) {
        multiStyleLayout = layout;
    }

    /**
     * 广告交互区域
     */
    @Deprecated
    protected InteractionArea getInteractionArea() {
        return InteractionArea.ALL;
    }

    /**
     * 视图创建
     */
    public View innerGetView(T originData) {
        // Layout lookup order: the multi-style layout for this FeedType, then the single layout,
        // then the policy. It returns null if none gives one.
        if (originData == null) {
            return null;
        }

        FeedType feedType = getFeedType(originData);
        LogUtil.d(TAG, "FeedType: " + feedType.name());

        // 获取样式容器
        NativeAdLayout layout = multiStyleLayout != null
                ? multiStyleLayout.getLayout(feedType, mLineItem)
                : null;

        // 获取公用样式容器
        if (layout == null) {
            layout = this.layout;
        }
        if (layout == null) {
            layout = layoutPolicy != null ? layoutPolicy.getNativeAdLayout(mLineItem) : null;
        }
        if (layout == null) {
            LogUtil.d(TAG, "getView() Return Null, Please setNativeAdLayout() Or use getAdView(NativeAdLayout)");
            return null;
        }
        // 复制一份样式容器
        layout = layout.copy();

        // buildView gets the copy made just above, so inflating never touches the shared template
        // and the template can serve further views.
        return buildView(originData, feedType, layout);
    }

    /**
     * 视图创建
     */
    public View innerGetView(final T originData, NativeAdLayout layout) {
        // A layout passed in by the caller is not copied, so it is inflated and used directly.
        if (originData == null || layout == null) {
            return null;
        }

        // 类型识别
        final FeedType feedType = getFeedType(originData);
        return buildView(originData, feedType, layout);
    }

    private View buildView(final T originData, FeedType feedType, @NonNull NativeAdLayout layout) {
        LogUtil.d(TAG, "FeedType: " + feedType.name());

        // 视图创建
        layout.inflate(mContext);
        // With no interactive area set, the whole layout is made interactive.
        if (layout.getInteractiveArea() == null) {
            layout.setInteractiveArea(InteractiveArea.All());
        }
        View view = getView(originData, feedType, layout);

        // Each view gets its own tracker, and its impression sends a show event with the item's
        // FeedData.
        ImpressionTracker impressionTracker = new ImpressionTracker(mContext);
        impressionTracker.trackImpression(view, new ImpressionCallback() {
            @Override
            public void onImpression(View view) {
                TorneRelAdsTracker.getInstance().trackAdCallShow(mLineItem, innerGetFeedData(originData));
            }
        });

        return view;
    }

    protected abstract View getView(@NonNull T originData, FeedType feedType, NativeAdLayout layout);

    public FeedData innerGetFeedData(T originData) {
        FeedData feedData = null;

        try {
            // If getFeedData throws, an empty FeedData is returned instead, so tracking calls
            // still get a value.
            feedData = getFeedData(originData);
        } catch (Exception | Error e) {
            e.printStackTrace();
            feedData = new FeedData();
        }

        return feedData;
    }

    protected FeedData getFeedData(T originData) {
        return new FeedData();
    }

    /**
     * 广告列表获取
     */
    public List<Feed<T>> innerGetFeedList() {
        // The ad is marked consumed on every call. The list is re-fetched only once per load, and
        // callers get a new ArrayList, or an empty one when nothing is cached.
        setConsumed();
        if (needRefresh) {
            needRefresh = false;
            feedList = getFeedList();
        }
        return feedList != null ? new ArrayList<>(feedList) : new ArrayList<>();
    }

    public abstract List<Feed<T>> getFeedList();

    /**
     * 广告样式识别
     */
    public FeedType getFeedType(@NonNull T originData) {
        // The default treats every item as LARGE_IMAGE, and subclasses override this to pick other
        // layouts.
        return FeedType.LARGE_IMAGE;
    }

    @Override
    protected void notifyAdLoaded() {
        super.notifyAdLoaded();
        // Flags the cache so the next innerGetFeedList pulls a fresh list from getFeedList.
        needRefresh = true;
        LogUtil.d(TAG, "ad loaded");
        getStatus().markReady();
        if (innerFeedListener != null) {
            innerFeedListener.onAdLoaded(mLineItem.getMedId());
        }
    }

    @Override
    protected void notifyAdShown() {
        super.notifyAdShown();
        // A show from the base AdListener has no item, so it is passed on as null.
        trackShown(null);
    }

    /**
     * 视图回调接口
     */
    private FeedAdListener feedAdListener = new FeedAdListener() {
        @Override
        public void onAdLoaded() {
            notifyAdLoaded();
        }

        @Override
        public void onAdShown(@Nullable Feed feed) {
            trackShown(feed);
        }

        @Override
        public void onAdClicked(@Nullable Feed feed) {
            trackClicked(feed);
        }

        @Override
        public void onAdClosed(@Nullable Feed feed) {
            trackClosed(feed);
        }

        @Override
        public void onAdFailedToLoad(AdError error) {
            notifyAdLoadFailed(error);
        }
    };

    private void trackShown(Feed feed) {
        // A show with no item is never de-duplicated and is forwarded each time. An item is
        // forwarded only on its first show, and repeats are just logged.
        if (feed == null) {
            LogUtil.d(TAG, "ad shown");
            if (innerFeedListener != null) {
                innerFeedListener.onAdShown(mLineItem.getMedId(), feed);
            }
        } else {
            if (shownFeeds == null) {
                shownFeeds = new ArrayList<>();
            }
            if (!shownFeeds.contains(feed)) {
                LogUtil.d(TAG, "ad shown");
                shownFeeds.add(feed);
                if (innerFeedListener != null) {
                    innerFeedListener.onAdShown(mLineItem.getMedId(), feed);
                }
            } else {
                LogUtil.d(TAG, "ad shown again");
            }
        }
    }

    @Override
    protected void notifyAdClicked() {
        super.notifyAdClicked();
        trackClicked(null);
    }

    private void trackClicked(Feed feed) {
        if (feed == null) {
            LogUtil.d(TAG, "ad clicked");
            // A click with no item is tracked with FeedData built from null.
            TorneRelAdsTracker.getInstance().trackAdClicked(mLineItem, innerGetFeedData(null));
        } else {
            if (clickedFeeds == null) {
                clickedFeeds = new ArrayList<>();
            }
            if (!clickedFeeds.contains(feed)) {
                LogUtil.d(TAG, "ad clicked");
                clickedFeeds.add(feed);
                try {
                    // The unchecked cast and the tracking call are wrapped, so a failure is only
                    // printed and the listener below is still notified.
                    TorneRelAdsTracker.getInstance().trackAdClicked(mLineItem, innerGetFeedData((T) feed.getOriginData()));
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            } else {
                LogUtil.d(TAG, "ad clicked again");
            }
        }
        // Unlike shows, every click reaches the listener, including repeats. So the same Feed
        // clicked twice gives one trackAdClicked but two onAdClicked calls.
        if (innerFeedListener != null) {
            innerFeedListener.onAdClicked(mLineItem.getMedId(), feed);
        }
    }

    @Override
    protected void notifyAdClosed() {
        super.notifyAdClosed();
        trackClosed(null);
    }

    private void trackClosed(Feed feed) {
        if (feed == null) {
            LogUtil.d(TAG, "ad closed");
        } else {
            if (closedFeeds == null) {
                closedFeeds = new ArrayList<>();
            }
            if (!closedFeeds.contains(feed)) {
                LogUtil.d(TAG, "ad closed");
                closedFeeds.add(feed);
            } else {
                LogUtil.d(TAG, "ad closed again");
            }
        }
        // Closes are recorded only for logging, and the listener is called on every close, repeats
        // included.
        if (innerFeedListener != null) {
            innerFeedListener.onAdClosed(mLineItem.getMedId(), feed);
        }
    }

    @Override
    protected void notifyAdLoadFailed(AdError error) {
        // The base method cancels the timeout, annotates the error and updates the status before
        // the listener sees it.
        super.notifyAdLoadFailed(error);
        if (innerFeedListener != null) {
            innerFeedListener.onAdFailedToLoad(mLineItem.getMedId(), error);
        }
    }
}
