/*
 * Runs one ad unit's load round and decides which line item's ad is handed to the listener. A
 * round starts in loadAd(): it resets per-round state, orders the line items (weighted random
 * draw in shuffle mode, otherwise shuffled then sorted), and either runs header bidding first or
 * starts the waterfall at once. All waterfall passes run on a main-looper handler: startWaterfall
 * enables it and posts a pass, scheduleWaterfall merges repeated requests into one pass, and
 * cancel stops everything, including the per-item timeout messages. Adapter callbacks update the
 * shared started, failed, timed-out and pending-bid id lists and trigger another pass. The
 * notified flag lets exactly one loaded or failed result out per round, and an AdUnit given to
 * setAdUnit takes effect only when the next round starts.
 */
package com.tornerel.ads.core.internal.loader2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.ad.RewardedVideoAd;
import com.tornerel.ads.core.api.ad.feedlist.Feed;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.HeaderBiddingResponse;
import com.tornerel.ads.core.api.model.Network;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.adapter.AdAdapter;
import com.tornerel.ads.core.internal.adapter.AdLoadStatus;
import com.tornerel.ads.core.internal.adapter.BannerAd;
import com.tornerel.ads.core.internal.adapter.FeedAd;
import com.tornerel.ads.core.internal.adconfig.AdUnit;
import com.tornerel.ads.core.internal.adconfig.LineItem;
import com.tornerel.ads.core.internal.adconfig.MediationConfig.LoadMode;
import com.tornerel.ads.core.internal.adconfig.MediationConfig.Priority;
import com.tornerel.ads.core.internal.listener.InnerAdListener;
import com.tornerel.ads.core.internal.listener.InnerHeaderBiddingListener;
import com.tornerel.ads.core.internal.listener.InnerFeedAdListener;
import com.tornerel.ads.core.internal.listener.VideoAdListener;
import com.tornerel.ads.core.internal.utils.NetworkUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Acts as the listener for every adapter it creates, so load, bid, show and video callbacks from
 * those adapters all come back through this class.
 */
public class WaterfallMediator<T extends AdAdapter> extends AdLoader<T>
                                              implements InnerFeedAdListener, InnerHeaderBiddingListener, VideoAdListener {
    /**
     * MSG_RUN_WATERFALL triggers a runWaterfall pass; MSG_LOAD_TIMEOUT carries the LineItem whose
     * request time ran out.
     */
    static final int MSG_RUN_WATERFALL = 0x1000;
    private static final int MSG_LOAD_TIMEOUT = 0x1001;

    /**
     * Log tag built as the ad type name, an underscore, then the ad unit id.
     */
    String tag;
    private AdapterCreator adapterCreator;
    private Priority sortType;
    /**
     * Stays null until the first refreshAdUnit. After that it holds every med id seen across
     * configs, which lets getRemovedIds find ids that were configured before but are gone now.
     */
    private List<String> knownIds;
    /**
     * The current line items in load order. The list is reordered at the start of each round and
     * sorted again after each header-bidding success.
     */
    List<LineItem> lineItems;
    /**
     * Only ever grows, so findLineItem can still resolve ids that a newer config dropped.
     */
    private List<LineItem> allLineItems;
    /**
     * Keyed by med id. Adapters of removed line items stay here, which is how a ready ad from a
     * removed item can still be delivered.
     */
    Map<String, T> adapters; // <LineItemId, T>

    /**
     * Highest number of loads in flight at once; runWaterfall starts only loadLimit minus
     * countLoading new ones.
     */
    int loadLimit;
    AdUnit adUnit;
    /**
     * Kept until the next loadAd() so the list is never swapped in the middle of a round.
     */
    AdUnit pendingAdUnit;
    /**
     * True from loadAd() until notifyLoaded or notifyFailed; callbacks only trigger new passes
     * while it is true.
     */
    private boolean running;
    /**
     * Set only when startLoad succeeds. It lets runWaterfall fail the round when every item was
     * tried but none began loading.
     */
    boolean hasLoadStarted;
    private boolean notified;
    InnerAdListener mediatorListener;
    InnerFeedAdListener adEventListener;
    WaterfallHandler handler;
    /**
     * Ids already tried this round. An id is never loaded twice in one round because runWaterfall
     * skips anything listed here.
     */
    List<String> startedIds;
    List<String> failedIds;
    List<String> timedOutIds;
    /**
     * Makes trackAdRequest fire at most once per id per round, even if an id both bids and loads.
     */
    private List<String> requestedIds;
    /**
     * Ids whose bid is still outstanding.
     */
    private List<String> pendingHeaderBiddingIds;
    /**
     * A banner adapter's refresh interval, saved when the adapter is dropped and applied to the
     * next adapter created for that med id.
     */
    private Map<String, Integer> refreshIntervals = new HashMap<>();

    /**
     * applyAdUnit must run first, because copying into allLineItems and sizing the adapter map
     * both read lineItems. The handler uses the main looper, so queued passes and timeouts run on
     * the main thread.
     */
    public WaterfallMediator(AdUnit adUnit, AdapterCreator adapterCreator) {
        this.tag = adUnit.getAdTypeName() + "_" + adUnit.getAdUnitId();
        applyAdUnit(adUnit);
        this.allLineItems = new ArrayList<>();
        allLineItems.addAll(this.lineItems);
        this.adapterCreator = adapterCreator;
        this.adapters = Collections.synchronizedMap(new HashMap<String, T>(getLineItemCount()));
        this.handler = new WaterfallHandler(this, Looper.getMainLooper());
        this.startedIds = new ArrayList<>();
        this.failedIds = new ArrayList<>();
        this.timedOutIds = new ArrayList<>();
        this.requestedIds = new ArrayList<>();
        this.pendingHeaderBiddingIds = new ArrayList<>();
        LogUtil.d(tag, "Init Mediator");
    }

    /**
     * Returns the running flag, which is true while a round is in progress.
     */
    @Override
    public boolean isLoading() {
        return running;
    }

    /**
     * Replaces the list reference, limit and priority together. Every read of lineItems after this
     * sees the new config's list.
     */
    private void applyAdUnit(AdUnit adUnit) {
        this.adUnit = adUnit;
        this.loadLimit = this.adUnit.getParallelCount();
        this.sortType = this.adUnit.getPriority();
        this.lineItems = this.adUnit.getAvailableLineItems();
    }

    /**
     * Only stores the unit; loadAd() applies it at the start of the next round.
     */
    @Override
    public void setAdUnit(AdUnit adUnit) {
        LogUtil.d(tag, "updateAdUnit");
        pendingAdUnit = adUnit;
    }

    /**
     * On the first call, knownIds is filled from the old list before it is replaced, so old ids
     * are remembered. Existing adapters get their updated LineItem, and ids not seen before are
     * added to both tracking lists. Example: old {a,b}, new {b,c} leaves knownIds {a,b,c},
     * allLineItems gains c, and getRemovedIds returns {a}.
     */
    void refreshAdUnit(AdUnit newAdUnit) {
        if (this.knownIds == null) {
            this.knownIds = new ArrayList<>();
            for(LineItem item : this.lineItems) {
                knownIds.add(item.getMedId());
            }
        }

        applyAdUnit(newAdUnit);
        for(LineItem lineItem : this.lineItems) {
            AdAdapter adapter = adapters.get(lineItem.getMedId());
            if (adapter != null) {
                adapter.updateLineItem(lineItem);
            }
            if (!knownIds.contains(lineItem.getMedId())) {
                knownIds.add(lineItem.getMedId());
                allLineItems.add(lineItem);
            }
        }
    }

    int getLineItemCount() {
        return lineItems.size();
    }

    @Override
    public void setAdLoadListener(InnerAdListener listener) {
        mediatorListener = listener;
    }

    @Override
    public void setAdEventListener(InnerFeedAdListener adEventListener) {
        this.adEventListener = adEventListener;
    }

    /**
     * Starts a round only if none is running; a second call mid-round just logs. State is reset
     * before the pending unit is applied and the list is ordered, because later steps read those
     * lists.
     */
    @Override
    public void loadAd() {
        if (!running) {
            LogUtil.d(tag, "Start Mediator: " + (adUnit.isPriorityUseCache() ? "Use Cache First" : "Reload Every Time"));
            running = true;
            startedIds.clear();
            hasLoadStarted = false;
            notified = false;
            failedIds.clear();
            timedOutIds.clear();
            requestedIds.clear();
            pendingHeaderBiddingIds.clear();
            if (pendingAdUnit != null) {
                refreshAdUnit(pendingAdUnit);
                pendingAdUnit = null;
            }

            // Shuffling before a stable sort gives items that compare equal a random relative
            // order each round.
            if (adUnit.getLoadMode() == LoadMode.SHUFFLE) {
                shuffleLineItems();
            } else {
                Collections.shuffle(this.lineItems);
                Collections.sort(this.lineItems);
            }
            String logSort = adUnit.getLoadMode().getDescription();
            LogUtil.d(tag, "===== " + logSort + ", LineItem List Is: =====");
            for(LineItem lineItem : this.lineItems) {
                LogUtil.d(tag, lineItem.getDescription());
            }
            LogUtil.d(tag, "===== " + logSort + ", LineItem List End. =====");

            // A ParallelCacheLoader skips ad unit request tracking and header bidding, and goes
            // straight to the waterfall.
            boolean isCacheLoader = this instanceof ParallelCacheLoader;
            if (!isCacheLoader) {
                TorneRelAdsTracker.getInstance().trackAdUnitRequest(adUnit);
            }

            if (adUnit.getLoadMode() == LoadMode.SHUFFLE) {
                LogUtil.d(tag, "Shuffle Mode, Directly Start Waterfall");
                handler.startWaterfall();
            } else if (isCacheLoader) {
                LogUtil.d(tag, "CL Mode, Directly Start Waterfall");
                handler.startWaterfall();
            } else {
                // While bids are pending the handler stays cancelled, so scheduleWaterfall
                // requests are ignored. The waterfall starts either from timeoutTask or when the
                // last bid callback arrives.
                if (startHeaderBidding()) {
                    int timeOut = adUnit.getHeaderBiddingTimeOut();
                    LogUtil.d(tag, "==Has LineItem Do Header Bidding, Wait Bidding RequestTimeOut: " + timeOut + "ms");
                    handler.postDelayed(timeoutTask, timeOut);
                } else {
                    LogUtil.d(tag, "==No LineItem Do Header Bidding, Directly Start Waterfall");
                    handler.startWaterfall();
                }
            }
        } else {
            LogUtil.d(tag, "Mediator Is Loading");
        }
    }

    /**
     * Draws items without replacement, each draw weighted by ratio, so items with a higher ratio
     * tend to come first. The draw repeats once for every item.
     */
    private void shuffleLineItems() {
        LogUtil.d(tag, "======== shuffle Start ========");

        List<LineItem> tempList = new ArrayList<>(this.lineItems);
        List<LineItem> sortedList = new ArrayList<>();
        int size = tempList.size();
        for(int i=0; i<size; i++) {
            LineItem item = pickWeightedLineItem(tempList);
            sortedList.add(item);
            tempList.remove(item);
        }
        this.lineItems = sortedList;

        LogUtil.d(tag, "======== shuffle End ========");
    }

    /**
     * Returns one item, chosen at random in proportion to its ratio. Example: ratios 50,10,40 give
     * cumulative weights 50,60,100. A draw of 55 fails index 0 (55 > 50) and passes index 1 (50 <
     * 55 <= 60), so item2 is picked. The last index is taken whenever the loop reaches it. A
     * single-item list or a zero ratio sum returns the first item.
     */
    private LineItem pickWeightedLineItem(List<LineItem> inputList) {
        //Returns an item randomly weighted by the items' ratio
        int size  = inputList.size();
        if (size==1) {
            return inputList.get(0);
        }

        int sum = 0;
        for(LineItem item : inputList) {
            sum += item.getRatio();
        }
        LogUtil.d(tag, "sum = " + sum);

        if (sum == 0) {
            LogUtil.d(tag, "sum==0, directly return get(0)");
            return inputList.get(0);
        }

        // nextInt(sum) yields 0..sum-1, and adding 1 shifts it to 1..sum, matching the inclusive
        // upper bounds of the cumulative weights.
        int random = new Random().nextInt(sum) + 1;
        LogUtil.d(tag, "random: " + random);

        // Each entry is the prefix sum of ratios up to that index; cumulativeWeight recomputes the
        // whole prefix for every index.
        int[] weight = new int[inputList.size()];
        for (int i=0; i<weight.length; i++) {
            weight[i] = cumulativeWeight(i, inputList);
        }

        // For example:
        // inputList:   item1  item2  item3
        // ratio:       50%    10%    40%
        // weight:      1-50   51-60  61-100
        // random:      Random in range [1, 100]
        int index = -1;
        for (int i=0; i<weight.length; i++) {
            if (i == 0) {
                if (random <= weight[i]) {
                    index = i;
                    break;
                }
            } else if (i == weight.length-1) {
                index = i;
                break;
            } else {
                int prev = weight[i-1];
                int current  = weight[i];
                if (random > prev && random <= current) {
                    index = i;
                    break;
                }
            }
        }
        return inputList.get(index);
    }

    private int cumulativeWeight(int maxIndex, List<LineItem> inputList) {
        int sum = 0;
        for(int i=0; i<=maxIndex; i++) {
            sum += inputList.get(i).getRatio();
        }
        return sum;
    }

    /**
     * Offline it returns false, so the caller starts the waterfall at once.
     */
    protected boolean startHeaderBidding() {
        if (NetworkUtil.isNetworkConnected(TorneRelAds.getDefault().getContext())) {
            boolean hasHeaderBidding = false;
            for(LineItem lineItem : lineItems) {
                if (lineItem.isHeaderBidding()) {
                    LogUtil.d(tag, "LineItem Is HeaderBidding: " + lineItem.getDescription());
                    removeStaleAdapter(lineItem);
                    if (tryHeaderBidding(lineItem)) {
                        hasHeaderBidding = true;
                    }
                }
            }
            return hasHeaderBidding;
        } else {
            LogUtil.d(tag, "HeaderBidding Network Error");
            return false;
        }
    }

    /**
     * Reuses or creates the adapter. A bid that cannot start marks the id failed. A null adapter
     * is reported through onHeaderBiddingFailed, which also removes the id from the pending list
     * and records the failure.
     */
    private boolean tryHeaderBidding(LineItem lineItem) {
        T adapter = createAdapter(lineItem);
        if (adapter != null) {
            if (adapter.innerHeaderBidding()) {
                LogUtil.d(tag, "Start HeaderBidding LineItem: " + lineItem.getDescription());

                if (!requestedIds.contains(lineItem.getMedId())) {
                    requestedIds.add(lineItem.getMedId());
                    TorneRelAdsTracker.getInstance().trackAdRequest(lineItem);
                }
                pendingHeaderBiddingIds.add(lineItem.getMedId());
                return true;
            } else {
                failedIds.add(lineItem.getMedId());
                LogUtil.d(tag, "Cannot HeaderBidding LineItem: " + lineItem.getDescription());
                return false;
            }
        } else {
            AdError adError = AdError.INVALID_REQUEST()
                    .innerMessage("Failed To Create Adapter, AdUnit Type :" + lineItem.getAdTypeName() + ", Class: " + lineItem.getClassName());

            onHeaderBiddingFailed(lineItem.getMedId(), adError);
            return false;
        }
    }

    /**
     * Runs one decision pass in this order: ready adapters of removed items, ready adapters in
     * current list order, the all-failed check, the offline check, starting new loads up to the
     * limit, then the final checks. Each branch that notifies returns at once.
     */
    protected void runWaterfall() {
        int readyCount = 0;

        List<String> removedIds = getRemovedIds();
        String readyId = null;
        int removedCount = 0;
        String removedReadyId = null;
        if (removedIds != null) {
            for(String id : removedIds) {
                T adapter = adapters.get(id);
                if (adapter != null && adapter.innerIsReady()) {
                    if (removedReadyId == null) {
                        removedReadyId = id;
                    }
                    removedCount++;
                    LineItem removedLineItem = findLineItem(id);
                    LogUtil.d(tag, "Find Removed Ready LineItem: " + removedLineItem.getDescription());
                }
            }
        }

        // A ready ad from a line item no longer in the config is delivered before anything in the
        // current list.
        if (removedCount > 0) {
            LogUtil.d(tag, "Removed Ready Count is " + removedCount);
            notifyLoaded(removedReadyId);
            return;
        }

        // Ready items are also marked started, so the start loop below never reloads them.
        for(LineItem lineItem : lineItems) {
            T adapter = getAdapter(lineItem);
            if (adapter != null && adapter.innerIsReady()) {
                if (!startedIds.contains(lineItem.getMedId())) {
                    startedIds.add(lineItem.getMedId());
                }
                if (readyId == null) {
                    readyId = lineItem.getMedId();
                }
                readyCount++;
                LogUtil.d(tag, "Find Ready LineItem: " + lineItem.getDescription());
            }
        }

        // The first ready item in list order is the candidate. With TIME priority it is delivered
        // at once. With ECPM priority, or for a DSPMOB network item, delivery waits while an item
        // with a higher eCPM is still loading. Example: A is ready at 2.0 and B is loading at 5.0,
        // so A is held until B finishes or times out and triggers another pass.
        if (readyCount > 0) {
            if (isDspMob(readyId)) {
                if (!hasHigherEcpmReady(readyId)) {
                    notifyLoaded(readyId);
                    return;
                }
            } else {
                if (sortType == Priority.TIME) {
                    notifyLoaded(readyId);
                    return;
                } else if (sortType == Priority.ECPM) {
                    if (!hasHigherEcpmReady(readyId)) {
                        notifyLoaded(readyId);
                        return;
                    }
                }
            }
        }

        if (allFailed()) {
            LogUtil.d(tag, "All Failed");
            notifyFailed(AdError.INTERNAL_ERROR().innerMessage("All LineItem Failed"));
            return;
        }

        // Offline with nothing in flight fails the round. Offline with loads still running
        // continues, because those loads can still call back.
        if (!NetworkUtil.isNetworkConnected(TorneRelAds.getDefault().getContext())) {
            LogUtil.d(tag, "Network Is Not Connected");
            if (countLoading() == 0) {
                LogUtil.d(tag, "Load Failed");
                notifyFailed(AdError.NETWORK_ERROR());
                return;
            }
        }

        // Example: loadLimit 3 with one load running allows two new starts. A start that fails
        // does not count toward the limit, so the loop moves on to the next item.
        int newLoadLimit = loadLimit - countLoading();
        int startedCount = 0;
        for(LineItem lineItem : lineItems) {
            if (startedCount >= newLoadLimit) {
                break;
            }
            if (!startedIds.contains(lineItem.getMedId())) {
                startedIds.add(lineItem.getMedId());
                // Dropping a stale adapter first makes createAdapter inside loadLineItem build a
                // fresh one.
                removeStaleAdapter(lineItem);
                if (loadLineItem(lineItem)) {
                    startedCount++;
                }
            }
        }

        // Checked again because start attempts in this pass may have just added ids to failedIds.
        if (allFailed()) {
            LogUtil.d(tag, "All Failed");
            notifyFailed(AdError.INTERNAL_ERROR().innerMessage("All LineItem Failed"));
            return;
        }

        // Every item has been tried and none ever began loading, so no callback will come to
        // trigger another pass.
        if (startedIds.size() == lineItems.size()) {
            if (!hasLoadStarted) {
                notifyFailed(AdError.INTERNAL_ERROR().innerMessage("No LineItem Started"));
                return;
            }
        }
    }

    /**
     * Acts only when adUnit.isEnabled() is false. An adapter that is not ready but reports it can
     * bid or load again (matching the item's kind) is dropped, so the next createAdapter makes a
     * new instance.
     */
    void removeStaleAdapter(LineItem lineItem) {
        if (!adUnit.isEnabled()) {
            T stale = getAdapter(lineItem);
            if (stale != null && !stale.innerIsReady()) {
                if (lineItem.isHeaderBidding()) {
                    if (stale.innerCanHeaderBidding()) {
                        removeAdapter(stale, lineItem);
                        LogUtil.d(tag, "Header Bidding Can Load, Remove Old Adapter");
                    }
                } else {
                    if (stale.innerCanLoad()) {
                        removeAdapter(stale, lineItem);
                        LogUtil.d(tag, "Not Header Bidding And Can Load, Remove Old Adapter");
                    }
                }
            }
        }
    }

    /**
     * Saves a banner's refresh interval before dropping it; createAdapter applies it to the
     * replacement.
     */
    private void removeAdapter(T adapter, LineItem lineItem) {
        adapters.remove(lineItem.getMedId());
        if (adapter instanceof BannerAd) {
            refreshIntervals.put(lineItem.getMedId(), ((BannerAd)adapter).getRefreshInterval());
        }
    }

    /**
     * In shuffle mode a bidding item bids in place of loading. Its timeout covers both request and
     * bid time, because no separate bidding phase ran before the waterfall.
     */
    private boolean loadLineItem(LineItem lineItem) {
        T adapter = createAdapter(lineItem);
        if (adapter != null) {
            if (adUnit.getLoadMode() == LoadMode.SHUFFLE) {
                if (lineItem.isHeaderBidding()) {
                    boolean hasStarted = tryHeaderBidding(lineItem);
                    if (hasStarted) {
                        sendTimeout(lineItem, true);
                    }
                    return hasStarted;
                } else {
                    return startLoad(adapter, lineItem);
                }
            } else {
                return startLoad(adapter, lineItem);
            }
        } else {
            AdError adError = AdError.INVALID_REQUEST()
                    .innerMessage("Failed To Create Adapter, AdUnit Type :" + lineItem.getAdTypeName()
                            + ", Class: " + lineItem.getClassName()
                            + ", Do You Add Related SDK?");

            onAdFailedToLoad(lineItem.getMedId(), adError);
            return false;
        }
    }

    /**
     * A refused load marks the id failed right away, so allFailed can count it without waiting for
     * a callback.
     */
    private boolean startLoad(T adapter, LineItem lineItem) {
        if (adapter.innerLoadAd()) {
            hasLoadStarted = true;
            sendTimeout(lineItem, false);

            LogUtil.d(tag, "Start Load LineItem: " + lineItem.getDescription());

            if (!requestedIds.contains(lineItem.getMedId())) {
                requestedIds.add(lineItem.getMedId());
                TorneRelAdsTracker.getInstance().trackAdRequest(lineItem);
            }
            return true;
        } else {
            failedIds.add(lineItem.getMedId());
            LogUtil.d(tag, "Cannot Load LineItem: " + lineItem.getDescription());
            return false;
        }
    }

    /**
     * Queues the timeout as a delayed message carrying the LineItem. Example: request 5000 ms plus
     * bid 2000 ms gives a 7000 ms timeout for a bidding item. Loading items use the request time
     * alone. These messages are removed only by handler.cancel().
     */
    private void sendTimeout(LineItem lineItem, boolean isHeaderBidding) {
        Message message = new Message();
        message.what = MSG_LOAD_TIMEOUT;
        message.obj = lineItem;

        long timeOut = 0;
        if (isHeaderBidding) {
            if (lineItem.isHeaderBidding()) {
                timeOut = lineItem.getRequestTimeOut() + lineItem.getHeaderBiddingTimeOut();
            } else {
                timeOut = lineItem.getRequestTimeOut();
            }
            handler.sendMessageDelayed(message, timeOut);
        } else {
            timeOut = lineItem.getRequestTimeOut();
            handler.sendMessageDelayed(message, timeOut);
        }
    }

    /**
     * True when every current id is failed or timed out. An empty list also returns true, so a
     * round with no line items fails on its first pass.
     */
    boolean allFailed() {
        for(LineItem lineItem : lineItems) {
            String id = lineItem.getMedId();
            if (!failedIds.contains(id) && !timedOutIds.contains(id)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true if any adapter that has started but not finished loading belongs to a line item
     * whose eCPM is above the given id's. An id not in the current list is compared as eCPM 0.
     */
    private boolean hasHigherEcpmReady(String id) {
        LineItem thisItem = findActiveLineItem(id);
        float ecpm = thisItem != null ? thisItem.getEcpm() : 0;

        for(LineItem lineItem : lineItems) {
            AdAdapter adapter = adapters.get(lineItem.getMedId());
            if (adapter != null) {
                AdLoadStatus status = adapter.getStatus();
                if (status.isLoading()) {
                    if (lineItem.getEcpm() > ecpm) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isDspMob(String id) {
        LineItem item = findActiveLineItem(id);
        if (item == null) {
            return false;
        }

        return item.getNetwork() == Network.DSPMOB;
    }

    /**
     * Searches only the current list, so callbacks for removed ids skip the logging and tracking
     * that depend on a found item.
     */
    private LineItem findActiveLineItem(String id) {
        for(LineItem lineItem : lineItems) {
            if (lineItem.getMedId().equals(id)) {
                return lineItem;
            }
        }
        return null;
    }

    /**
     * Counts every adapter in the map, including those of removed line items, as long as its load
     * has started, not finished and not passed its request timeout.
     */
    protected int countLoading() {
        int result = 0;
        // Iterate over a copy to avoid ConcurrentModificationException
        List<AdAdapter> adapterList = new ArrayList<>(adapters.values());

        for(int i=0; i<adapterList.size(); i++) {
            AdAdapter adapter = adapterList.get(i);
            AdLoadStatus status = adapter.getStatus();
            if (status.isLoading() && !status.isLoadTimedOut()) {
                result++;
            }
        }

        return result;
    }

    /**
     * Returns the existing adapter if there is one. Otherwise it asks the factory, wires this
     * class in as listener, restores any saved banner interval, and registers the adapter under
     * its med id. It returns null when the factory gives null.
     */
    protected T createAdapter(LineItem lineItem) {
        AdAdapter adapter = getAdapter(lineItem);
        if (adapter == null) {
            adapter = adapterCreator.createAdapter(lineItem);
            if (adapter != null) {
                if (adapter instanceof FeedAd) {
                    ((FeedAd) adapter).setFeedAdListener(this);
                } else {
                    adapter.setAdListener(this);
                }
                if (adapter instanceof BannerAd
                        && refreshIntervals.containsKey(lineItem.getMedId())) {
                    int interval = refreshIntervals.get(lineItem.getMedId());
                    ((BannerAd)adapter).setRefreshInterval(interval);
                }
                adapter.setHeaderBiddingListener(this);
                adapters.put(lineItem.getMedId(), (T) adapter);
            } else {
                LogUtil.e(tag, "Failed To Create Adapter: "
                        + lineItem.getNetwork() + ", Class: "
                        + lineItem.getClassName() + ", Do You Add Related SDK?");
            }
        }

        return (T) adapter;
    }

    T getAdapter(LineItem lineItem) {
        if (adapters.containsKey(lineItem.getMedId())) {
            return adapters.get(lineItem.getMedId());
        }
        return null;
    }

    /**
     * True when any adapter, removed or current, is ready; uses the same search order as
     * getCurrentAdapter.
     */
    @Override
    public boolean isReady() {
        return getCurrentAdapter() != null;
    }

    /**
     * Null until refreshAdUnit has run once. Otherwise it returns knownIds minus the ids in the
     * current list.
     */
    List<String> getRemovedIds() {
        List<String> removedIds = null;
        if (knownIds != null) {
            removedIds = new ArrayList<>(knownIds);
            for(LineItem lineItem : lineItems) {
                removedIds.remove(lineItem.getMedId());
            }
        }
        return removedIds;
    }

    /**
     * Checks removed items first, in the same order runWaterfall uses, so the adapter returned
     * matches the one whose id was just reported loaded.
     */
    @Override
    public T getCurrentAdapter() {
        List<String> removedIds = getRemovedIds();
        if (removedIds != null) {
            for(String removedId : removedIds) {
                T adapter = adapters.get(removedId);
                if (adapter != null && adapter.innerIsReady()) {
                    return adapter;
                }
            }
        }

        for(LineItem lineItem : lineItems) {
            T adapter = adapters.get(lineItem.getMedId());
            if (adapter != null && adapter.innerIsReady()) {
                return adapter;
            }
        }
        return null;
    }

    /**
     * Lists ready adapters only, removed items first, then current items in list order.
     */
    @Override
    public List<T> getAllAdapters() {
        List<T> targetAdapters = new ArrayList<>();

        List<String> removedIds = getRemovedIds();
        if (removedIds != null) {
            for(String removedId : removedIds) {
                T adapter = adapters.get(removedId);
                if (adapter != null && adapter.innerIsReady()) {
                    targetAdapters.add(adapter);
                }
            }
        }

        for(LineItem lineItem : lineItems) {
            T adapter = adapters.get(lineItem.getMedId());
            if (adapter != null && adapter.innerIsReady()) {
                targetAdapters.add(adapter);
            }
        }

        return targetAdapters;
    }

    /**
     * Listeners are cleared and the handler is cancelled before adapters are destroyed, so late
     * callbacks and queued passes reach nobody.
     */
    @Override
    public void reset() {
        LogUtil.d(tag, "destroy");
        mediatorListener = null;
        adEventListener = null;
        handler.cancel();
        for(T adapter : adapters.values()) {
            if (adapter instanceof FeedAd) {
                ((FeedAd) adapter).setFeedAdListener(null);
            } else {
                adapter.setAdListener(null);
            }
            adapter.innerDestroy();
        }
        if (knownIds != null) {
            knownIds.clear();
        }
    }

    /**
     * Cancelling the handler first stops further passes and timeouts. notified keeps the result to
     * one per round. mediatorListener takes precedence over adEventListener, and clearing running
     * lets the next loadAd() start a round.
     */
    void notifyLoaded(String id) {
        handler.removeCallbacks(timeoutTask);
        handler.cancel();
        if (!notified) {
            notified = true;
            if (mediatorListener != null) {
                mediatorListener.onAdLoaded(id);
            } else if (adEventListener != null) {
                adEventListener.onAdLoaded(id);
            }
            running = false;
            LineItem lineItem = findActiveLineItem(id);
            if (lineItem != null) {
                LogUtil.d(tag, "Notify App Loaded, LineItem: " + lineItem.getDescription());
            }
            TorneRelAdsTracker.getInstance().trackAdUnitLoaded(adUnit);
        }
    }

    /**
     * Reports with an empty line item id, because a failure belongs to the whole unit and not to
     * one item.
     */
    void notifyFailed(AdError adError) {
        handler.removeCallbacks(timeoutTask);
        handler.cancel();
        if (!notified) {
            notified = true;
            adError.innerAdUnitId(adUnit.getAdUnitId())
                    .innerAdUnitName(adUnit.getAdName());
            if (mediatorListener != null) {
                mediatorListener.onAdFailedToLoad("", adError);
            } else if (adEventListener != null) {
                adEventListener.onAdFailedToLoad("", adError);
            }
            running = false;
            LogUtil.d(tag, "Notify App Failed");
            TorneRelAdsTracker.getInstance().trackAdUnitFailedToLoad(adUnit, adError);
        }
    }

    /**
     * Searches allLineItems, so it also resolves ids dropped by a newer config.
     */
    @Override
    public LineItem findLineItem(String lineItemId) {
        for(LineItem lineItem : allLineItems) {
            if (lineItem.getMedId().equals(lineItemId)) {
                return lineItem;
            }
        }
        return null;
    }

    /**
     * A late success clears the timed-out mark, so the item counts again. On the main thread the
     * pass runs directly, without the handler's cancelled check; on other threads it goes through
     * scheduleWaterfall.
     */
    @Override
    public void onAdLoaded(String lineItemId) {
        timedOutIds.remove(lineItemId);

        LineItem lineItem = findActiveLineItem(lineItemId);
        if (lineItem != null) {
            if (!notified) {
                LogUtil.d(tag, "onAdLoaded, LineItem: " + lineItem.getDescription());
            }
            TorneRelAdsTracker.getInstance().trackAdLoaded(lineItem);
        }
        if (!notified) {
            T adapter = adapters.get(lineItemId);
            if (adapter != null) {
                AdLoadStatus status = adapter.getStatus();
                long spentTime = status.getLoadDuration();
                LogUtil.d(tag, "Load Success SpentTime is " + spentTime + "ms, time is " + spentTime/1000.0F + "s");
            }
        }
        if (running) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runWaterfall();
            } else {
                handler.scheduleWaterfall();
            }
        }
    }

    @Override
    public void onAdShown(String lineItemId) {
        notifyShown(lineItemId, null);
    }

    @Override
    public void onAdShown(String lineItemId, @Nullable Feed feed) {
        notifyShown(lineItemId, feed);
    }

    /**
     * Show, click and close callbacks are always forwarded, whether or not the round has notified,
     * so events after the load still reach the app.
     */
    private void notifyShown(String lineItemId, Feed feed) {
        LineItem lineItem = findActiveLineItem(lineItemId);
        if (lineItem != null) {
            LogUtil.d(tag, "onAdShown, LineItem: " + lineItem.getDescription());
            TorneRelAdsTracker.getInstance().trackAdShown(lineItem);
        }

        if (mediatorListener != null) {
            mediatorListener.onAdShown(lineItemId);
        } else if (adEventListener != null) {
            adEventListener.onAdShown(lineItemId, feed);
        }
    }

    @Override
    public void onAdClicked(String lineItemId) {
        notifyClicked(lineItemId, null);
    }

    @Override
    public void onAdClicked(String lineItemId, @Nullable Feed feed) {
        notifyClicked(lineItemId, feed);
    }

    private void notifyClicked(String lineItemId, Feed feed) {
        LineItem lineItem = findActiveLineItem(lineItemId);
        if (lineItem != null) {
            LogUtil.d(tag, "onAdClicked, LineItem: " + lineItem.getDescription());
        }

        if (mediatorListener != null) {
            mediatorListener.onAdClicked(lineItemId);
        } else if (adEventListener != null) {
            adEventListener.onAdClicked(lineItemId, feed);
        }
    }

    @Override
    public void onAdClosed(String lineItemId) {
        notifyClosed(lineItemId, null);
    }

    @Override
    public void onAdClosed(String lineItemId, @Nullable Feed feed) {
        notifyClosed(lineItemId, feed);
    }

    private void notifyClosed(String lineItemId, Feed feed) {
        LineItem lineItem = findActiveLineItem(lineItemId);
        if (lineItem != null) {
            LogUtil.d(tag, "onAdClosed, LineItem: " + lineItem.getDescription());
            TorneRelAdsTracker.getInstance().trackAdClosed(lineItem);
        }

        if (mediatorListener != null) {
            mediatorListener.onAdClosed(lineItemId);
        } else if (adEventListener != null) {
            adEventListener.onAdClosed(lineItemId, feed);
        }
    }

    @Override
    public void onAdFailedToLoad(String lineItemId, AdError adError) {
        notifyFailedToLoad(lineItemId, adError, false);
    }

    /**
     * Adds network and unit details to the error, then records the id as failed. After a bidding
     * failure, the waterfall starts only when no bids are pending and it has not started yet
     * (handler still cancelled). Other failures ask for a merged pass, which is ignored while
     * cancelled.
     */
    private void notifyFailedToLoad(String lineItemId, AdError adError, boolean isHeaderBidding) {
        LineItem lineItem = findActiveLineItem(lineItemId);
        if (lineItem != null) {
            adError.innerNetwork(lineItem.getNetwork())
                    .innerAdUnitId(adUnit.getAdUnitId())
                    .innerAdUnitName(adUnit.getAdName())
                    .innerLineItemParams(lineItem.getDescription());

            if (!notified) {
                LogUtil.e(tag, "onAdFailedToLoad, LineItem: " + lineItem.getDescription()
                        + ", Error is:\n" + adError.toString());
            }
            TorneRelAdsTracker.getInstance().trackAdFailedToLoad(lineItem, adError);
        }
        if (!notified) {
            T adapter = adapters.get(lineItemId);
            if (adapter != null) {
                AdLoadStatus status = adapter.getStatus();
                long spentTime = status.getLoadFailDuration();
                LogUtil.e(tag, "Load Failed SpentTime Is " + spentTime + "ms, time is " + spentTime/1000.0F);
            }
        }
        // The same id may be added more than once; allFailed only checks whether it is present.
        failedIds.add(lineItemId);

        if (running) {
            if (isHeaderBidding) {
                LogUtil.d(tag, "isHeaderBidding LineItem Failed");
                if (pendingHeaderBiddingIds.isEmpty()) {
                    LogUtil.d(tag, "mHeaderBiddingLineItemIdList Is Empty");
                    if (handler.cancelled) {
                        LogUtil.d(tag, "All HeaderBidding Finish, Start Normal Waterfall");
                        handler.startWaterfall();
                    }
                }
            } else {
                handler.scheduleWaterfall();
            }
        }
    }

    /**
     * The video callbacks reach mediatorListener only, cast to VideoAdListener; adEventListener is
     * not told.
     */
    @Override
    public void onVideoStarted(String lineItemId) {
        LineItem lineItem = findActiveLineItem(lineItemId);
        if (lineItem != null) {
            LogUtil.d(tag, "onVideoStarted, LineItem: " + lineItem.getDescription());
            TorneRelAdsTracker.getInstance().trackVideoStarted(lineItem);
        }

        if (mediatorListener != null) {
            ((VideoAdListener)mediatorListener).onVideoStarted(lineItemId);
        }
    }

    @Override
    public void onVideoCompleted(String lineItemId) {
        LineItem lineItem = findActiveLineItem(lineItemId);
        if (lineItem != null) {
            LogUtil.d(tag, "onVideoCompleted, LineItem: " + lineItem.getDescription());
            TorneRelAdsTracker.getInstance().trackVideoCompleted(lineItem);
        }

        if (mediatorListener != null) {
            ((VideoAdListener)mediatorListener).onVideoCompleted(lineItemId);
        }
    }

    @Override
    public void onRewarded(String lineItemId, RewardedVideoAd.RewardItem rewardItem) {
        LineItem lineItem = findActiveLineItem(lineItemId);
        if (lineItem != null) {
            LogUtil.d(tag, "onRewarded, LineItem: " + lineItem.getDescription());
            TorneRelAdsTracker.getInstance().trackRewarded(lineItem);
        }

        if (mediatorListener != null) {
            ((VideoAdListener)mediatorListener).onRewarded(lineItemId, rewardItem);
        }
    }

    @Override
    public void onRewardFailed(String lineItemId) {
        LineItem lineItem = findActiveLineItem(lineItemId);
        if (lineItem != null) {
            LogUtil.d(tag, "onRewardFailed, LineItem: " + lineItem.getDescription());
            TorneRelAdsTracker.getInstance().trackRewardFailed(lineItem);
        }

        if (mediatorListener != null) {
            ((VideoAdListener)mediatorListener).onRewardFailed(lineItemId);
        }
    }

    /**
     * Writes the bid's eCPM onto the line item, then sorts the list again by LineItem's natural
     * order so the new value can move the item. In shuffle mode the pending list is left as is and
     * no pass is started, because the waterfall is already running and the item's timeout covers
     * the bid.
     */
    @Override
    public void onHeaderBiddingSuccess(String lineItemId, HeaderBiddingResponse response) {
        float ecpm = (float) response.getECPM();
        // The current list's item, which a refreshed config may have put in place of the first one.
        LineItem bidLineItem = findActiveLineItem(lineItemId);
        (bidLineItem != null ? bidLineItem : findLineItem(lineItemId)).setEcpm(ecpm);
        LogUtil.d(tag, "onHeaderBiddingSuccess, eCPM: " + ecpm);
        T adapter = adapters.get(lineItemId);
        if (adapter != null) {
            AdLoadStatus status = adapter.getStatus();
            long spentTime = status.getHeaderBiddingDuration();
            LogUtil.d(tag, "HeaderBidding Success SpentTime is " + spentTime + "ms, time is " + spentTime/1000.0F + "s");
        }
        if(adUnit.getLoadMode() != LoadMode.SHUFFLE) {
            LogUtil.d(tag, "Not Shuffle Mode, Sort LineItemList");

            Collections.sort(this.lineItems);
            String logSort = adUnit.getLoadMode().getDescription();
            LogUtil.d(tag, "===== " + logSort + ", BidSuccess Sorted LineItem List Is: =====");
            for(LineItem item : lineItems) {
                LogUtil.d(tag, item.getDescription());
            }
            LogUtil.d(tag, "===== " + logSort + ", BidSuccess Sorted LineItem List End. =====");

            pendingHeaderBiddingIds.remove(lineItemId);
            // Once the last bid is in, it starts the waterfall if it has not started yet,
            // otherwise it asks for another pass.
            if (pendingHeaderBiddingIds.isEmpty() && running) {
                LogUtil.d(tag, "All HeaderBidding Finish, Do Normal Waterfall");
                if (handler.cancelled) {
                    handler.startWaterfall();
                } else {
                    handler.scheduleWaterfall();
                }
            }
        } else {
            LogUtil.d(tag, "Shuffle Mode, Don't Sort LineItemList");
        }
    }

    /**
     * The id leaves the pending list before notifyFailedToLoad runs, so that method's empty check
     * already sees this bid as finished.
     */
    @Override
    public void onHeaderBiddingFailed(String lineItemId, AdError adError) {
        LogUtil.e(tag, "onHeaderBiddingFailed: " + adError.toString());
        T adapter = adapters.get(lineItemId);
        if (adapter != null) {
            AdLoadStatus status = adapter.getStatus();
            long spentTime = status.getHeaderBiddingFailDuration();
            LogUtil.e(tag, "HeaderBidding Failed SpentTime is " + spentTime + "ms, time is " + spentTime/1000.0F + "s");
        }
        pendingHeaderBiddingIds.remove(lineItemId);
        notifyFailedToLoad(lineItemId, adError, true);
    }

    /**
     * Posted in loadAd() with the unit's header-bidding timeout. If the waterfall has not started
     * yet (some bids still outstanding), it starts it. Otherwise it takes no action.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (running) {
                if (WaterfallMediator.this.handler.cancelled) {
                    LogUtil.d(tag, "Header Bidding Reach TimeOut, Do Normal Waterfall");
                    WaterfallMediator.this.handler.startWaterfall();
                } else {
                    LogUtil.d(tag, "Header Bidding All Finish, Normal Waterfall Has Started");
                }
            }
        }
    };

    /**
     * Holds the mediator through a WeakReference, so queued messages do not keep it alive.
     * cancelled starts true, so scheduleWaterfall does nothing until startWaterfall has run.
     */
    protected static class WaterfallHandler extends Handler {
        private WeakReference<WaterfallMediator> mediatorRef;
        private boolean cancelled = true;

        private WaterfallHandler(WaterfallMediator mediator, Looper looper) {
            super(looper);
            this.mediatorRef = new WeakReference<>(mediator);
        }

        /**
         * Clears cancelled before posting; otherwise handleMessage would drop this first pass.
         */
        private void startWaterfall() {
            cancelled = false;
            sendEmptyMessage(MSG_RUN_WATERFALL);
        }

        /**
         * Removes both message kinds, so all queued passes and every pending item timeout are
         * dropped.
         */
        private void cancel() {
            cancelled = true;
            removeMessages(MSG_RUN_WATERFALL);
            removeMessages(MSG_LOAD_TIMEOUT);
        }

        /**
         * Removing the queued pass before posting merges a burst of callbacks into one pending
         * pass.
         */
        private void scheduleWaterfall() {
            if (cancelled) {
                return;
            }

            removeMessages(MSG_RUN_WATERFALL);
            sendEmptyMessage(MSG_RUN_WATERFALL);
        }

        /**
         * Messages are dropped when the handler is cancelled or the mediator has been collected.
         * On a timeout, an item that is still not ready is marked timed out, which lets allFailed
         * count it, and a pass runs so the next item can start.
         */
        @Override
        public void handleMessage(Message msg) {
            if (cancelled) {
                return;
            }

            WaterfallMediator mediator = mediatorRef.get();
            if (mediator == null) return;

            switch (msg.what) {
                case MSG_RUN_WATERFALL:
                    mediator.runWaterfall();
                    break;
                case MSG_LOAD_TIMEOUT:
                    LineItem lineItem = (LineItem) msg.obj;
                    AdAdapter adapter = mediator.getAdapter(lineItem);
                    if (!adapter.innerIsReady()) {
                        mediator.timedOutIds.add(lineItem.getMedId());
                    }

                    if (!mediator.failedIds.contains(lineItem.getMedId())) {
                        LogUtil.e(mediator.tag, "Load TimeOut, LineItem: " + lineItem.getDescription());
                    }
                    mediator.runWaterfall();
                    break;
                default:
                    break;
            }
        }
    }
}
