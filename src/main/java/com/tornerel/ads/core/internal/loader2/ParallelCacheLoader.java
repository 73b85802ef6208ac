/*
 * Keeps a target number of ads cached for one ad unit by starting line item loads in parallel and
 * re-running on a timer. Each run of runWaterfall counts ready adapters, both among removed ids
 * and among current line items, derives how many more are needed, and starts at most half of that
 * many loads at once, minus those already loading. Per medId it keeps an error delay and a no-fill
 * delay that grow by the configured factor on failures and drop back to the minimum on success;
 * they are copied into each new adapter's status. It also reports ad unit requests and loads to
 * the tracker by comparing this run's counts with the previous run's.
 */
package com.tornerel.ads.core.internal.loader2;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.ad.CLConfig;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.HeaderBiddingResponse;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.adapter.AdAdapter;
import com.tornerel.ads.core.internal.adapter.AdLoadStatus;
import com.tornerel.ads.core.internal.adconfig.AdUnit;
import com.tornerel.ads.core.internal.adconfig.LineItem;
import com.tornerel.ads.core.internal.utils.NetworkUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ParallelCacheLoader<T extends AdAdapter> extends WaterfallMediator<T> {

    private CLConfig clConfig;
    private int cacheCount;
    private int parallelCount;
    /**
     * Ready count from the previous run, compared each run to decide how many loads and requests
     * to track.
     */
    private int lastCacheCount = 0;
    private int lastNeedCount = 0;
    /**
     * Totals above cacheCount that already produced an extra ad unit request; entries are only
     * ever added here, so each total is tracked at most once per loader.
     */
    private Set<String> trackedCounts = new HashSet<>();
    /**
     * Current error delay per medId, seeded with the minimum the first time runWaterfall sees the
     * line item; adjustDelays and the adapter setup read it without a null check, so they rely on
     * that seeding.
     */
    private Map<String, Integer> errorTimes = new HashMap<>();
    /**
     * Current no-fill delay per medId, seeded and reset the same way as errorTimes.
     */
    private Map<String, Integer> freezeTimes = new HashMap<>();

    public ParallelCacheLoader(AdUnit adUnit, CLConfig clConfig, AdapterCreator adapterCreator) {
        super(adUnit, adapterCreator);
        this.clConfig = clConfig;
        // A configured cache count of zero or less falls back to 1, so the loader always aims for
        // at least one cached ad.
        cacheCount = this.clConfig.getCacheCount() > 0 ? this.clConfig.getCacheCount() : 1;
        updateParallelCount(cacheCount);
        LogUtil.d(tag, "CLConfig: " + clConfig);
    }

    private void updateParallelCount(int cacheCount) {
        // Rounds half up, for example 5 gives 3, 4 gives 2 and 1 gives 1; 0 gives 0 and is raised
        // to 1 below, so at least one load may always be in flight.
        parallelCount = (cacheCount + 1) / 2;
        if (parallelCount == 0) {
            parallelCount = 1;
        }
        LogUtil.d(tag, "ParallelCount: " + parallelCount);
    }

    @Override
    protected void runWaterfall() {
        // Without a network the run does no counting or tracking and just retries after the
        // regular delay.
        if (!NetworkUtil.isNetworkAvailable(TorneRelAds.getDefault().getContext())) {
            LogUtil.d(tag, "Network Error");
            scheduleNextRun();
            return;
        }

        for (LineItem lineItem : lineItems) {
            String medId = lineItem.getMedId();
            if (!errorTimes.containsKey(medId)) {
                errorTimes.put(medId, clConfig.getMinErrorTime());
            }
            if (!freezeTimes.containsKey(medId)) {
                freezeTimes.put(medId, clConfig.getMinFreezeTime());
            }
        }

        // Ready adapters for removed ids still count toward the cache target.
        int removedReadyCount = 0;
        List<String> removedIds = getRemovedIds();
        if (removedIds != null) {
            for (String removedId : removedIds) {
                AdAdapter adapter = adapters.get(removedId);
                if (adapter != null && adapter.innerIsReady()) {
                    removedReadyCount++;
                }
            }
        }
        int readyCount = 0;
        for (LineItem lineItem : lineItems) {
            AdAdapter adapter = adapters.get(lineItem.getMedId());
            if (adapter != null && adapter.innerIsReady()) {
                readyCount++;
            }
        }

        int allCacheCount = readyCount + removedReadyCount;
        LogUtil.d(tag, "All CacheCount: " + allCacheCount);
        // Example: cacheCount 4, one ready removed adapter and one ready current adapter give a
        // need of 2, so parallelCount becomes (2+1)/2 = 1; an over-full cache clamps to 0.
        int needCacheCount = cacheCount - removedReadyCount - readyCount;
        if (needCacheCount < 0) needCacheCount = 0;
        LogUtil.d(tag, "Need CacheCount: " + needCacheCount);
        updateParallelCount(needCacheCount);

        // Can be zero or negative when enough loads are in flight; the main loop then starts
        // nothing, because startedCount starts at 0.
        int canStartCount = parallelCount - countLoading();
        LogUtil.d(tag, "CanStartCount: " + canStartCount);

        //track count = allCacheCount - lastCacheCount
        if (allCacheCount > lastCacheCount) {
            int count = allCacheCount - lastCacheCount;
            // Example: lastCacheCount 1 and allCacheCount 3 report two loads, as shown in
            // trackLoadedCount.
            trackLoadedCount(count);
            //count > cacheCount, track adUnit request
            if (allCacheCount > cacheCount
                    && !trackedCounts.contains(String.valueOf(allCacheCount))) {
                trackedCounts.add(String.valueOf(allCacheCount));
                TorneRelAdsTracker.getInstance().trackAdUnitRequest(adUnit);
            }
        }
        // need count changed, or cache count dropped: track adUnit request
        if (needCacheCount > 0 && needCacheCount != lastNeedCount || allCacheCount < lastCacheCount) {
            TorneRelAdsTracker.getInstance().trackAdUnitRequest(adUnit);
        }
        // Stored only after both checks above have compared against the previous values.
        lastCacheCount = allCacheCount;
        lastNeedCount = needCacheCount;

        int startedCount = 0;

        // 支持HB
        for (LineItem lineItem : lineItems) {
            if (lineItem.isHeaderBidding()) {
                removeStaleAdapter(lineItem);
                T adapter = createAdapter(lineItem);
                if (adapter != null) {
                    String medId = lineItem.getMedId();
                    adapter.getStatus().setErrorInterval(errorTimes.get(medId));
                    adapter.getStatus().setNoFillInterval(freezeTimes.get(medId));
                    if (adapter.innerHeaderBidding()) {
                        LogUtil.d(tag, "isHeaderBidding, innerHeaderBidding: " + lineItem.getDescription());
                        TorneRelAdsTracker.getInstance().trackAdRequest(lineItem);
                    } else {
                        LogUtil.d(tag, "isHeaderBidding, can't HeaderBidding: " + lineItem.getDescription());
                    }
                } else {
                    LogUtil.d(tag, "isHeaderBidding, Create Adapter Failed, " + lineItem.getDescription());
                }
            }
        }

        for (LineItem lineItem : lineItems) {
            // removedReadyCount is also increased below for adapters found ready, so the loop
            // stops once ready adapters reach the cache target or the allowed number of new loads
            // has started.
            if (removedReadyCount >= cacheCount || startedCount >= canStartCount) {
                break;
            }

            removeStaleAdapter(lineItem);
            T adapter = createAdapter(lineItem);
            if (adapter != null) {
                String medId = lineItem.getMedId();
                adapter.getStatus().setErrorInterval(errorTimes.get(medId));
                adapter.getStatus().setNoFillInterval(freezeTimes.get(medId));
                if (adapter.innerIsReady()) {
                    // 已经缓存，不需要再请求
                    removedReadyCount++;
                    LogUtil.d(tag, "IsReady, " + lineItem.getDescription());
                } else if (adapter.innerLoadAd()) {
                    startedCount++;
                    // Posts MSG_RUN_WATERFALL after the line item's request timeout;
                    // scheduleNextRun at the end of this run removes pending ones, so only its
                    // 5000 ms message stays queued.
                    handler.sendEmptyMessageDelayed(MSG_RUN_WATERFALL, lineItem.getRequestTimeOut());
                    LogUtil.d(tag, "Start Load LineItem: " + lineItem.getDescription());
                    if (lineItem.isHeaderBidding()) {
                        LogUtil.d(tag, "is HeaderBidding, Don't Need trackAdRequest");
                    } else {
                        TorneRelAdsTracker.getInstance().trackAdRequest(lineItem);
                    }
                } else {
                    LogUtil.d(tag, "Cannot Load, " + lineItem.getDescription());
                }
            } else {
                LogUtil.d(tag, "Create Adapter Failed, " + lineItem.getDescription());
            }
        }

        // A pending ad unit is applied only after both loops over lineItems have finished.
        if (pendingAdUnit != null) {
            refreshAdUnit(pendingAdUnit);
            pendingAdUnit = null;
        }

        scheduleNextRun();
    }

    /**
     * removeMessages runs first so at most one MSG_RUN_WATERFALL is queued afterwards, delayed
     * 5000 ms; nothing is posted if the handler is null.
     */
    private void scheduleNextRun() {
        if (handler != null) {
            handler.removeMessages(MSG_RUN_WATERFALL);
            handler.sendEmptyMessageDelayed(MSG_RUN_WATERFALL, 5000);
        }
    }

    @Override
    public void onHeaderBiddingSuccess(String medId, HeaderBiddingResponse response) {
        super.onHeaderBiddingSuccess(medId, response);

        //成功后重置频控间隔
        resetDelays(medId);
    }

    @Override
    public void onHeaderBiddingFailed(String medId, AdError error) {
        super.onHeaderBiddingFailed(medId, error);

        //更新频控信息
        adjustDelays(medId, error);
    }

    /**
     * Resets this medId's delays before forwarding the load to the mediator listener.
     */
    @Override
    public void onAdLoaded(String medId) {
        super.onAdLoaded(medId);
        //成功后重置频控间隔
        resetDelays(medId);

        if (mediatorListener != null) {
            mediatorListener.onAdLoaded(medId);
        }
        LogUtil.d(tag, "Notify App Loaded");
    }

    /**
     * Grows this medId's delays before forwarding the failure to the mediator listener.
     */
    @Override
    public void onAdFailedToLoad(String medId, AdError error) {
        super.onAdFailedToLoad(medId, error);

        //更新频控信息
        adjustDelays(medId, error);

        if (mediatorListener != null) {
            mediatorListener.onAdFailedToLoad(medId, error);
        }
        LogUtil.d(tag, "Notify App Failed");
    }

    private void resetDelays(String medId) {
        errorTimes.put(medId, clConfig.getMinErrorTime());
        freezeTimes.put(medId, clConfig.getMinFreezeTime());
    }

    /**
     * A no-fill grows only the no-fill delay and resets the error delay; any other error does the
     * reverse. Example: no-fill delay 10, factor 2, maximum 60 gives 20, 40, 60 and then stays at
     * 60 because 80 is capped; the int cast truncates fractional results.
     */
    private void adjustDelays(String medId, AdError error) {
        if (AdLoadStatus.isNoFillError(error)) {
            int noFillTime = (int) (freezeTimes.get(medId) * clConfig.getDelayFactor());
            if (noFillTime > clConfig.getMaxFreezeTime()) {
                noFillTime = clConfig.getMaxFreezeTime();
            }
            freezeTimes.put(medId, noFillTime);
            errorTimes.put(medId, clConfig.getMinErrorTime());
        } else {
            int errorTime = (int) (errorTimes.get(medId) * clConfig.getDelayFactor());
            if (errorTime > clConfig.getMaxErrorTime()) {
                errorTime = clConfig.getMaxErrorTime();
            }
            errorTimes.put(medId, errorTime);
            freezeTimes.put(medId, clConfig.getMinFreezeTime());
        }
    }

    /**
     * The first new ad is reported as a load only; each further one adds a request before its
     * load, so request and load counts stay paired. Example: count 3 tracks one load, then two
     * request and load pairs.
     */
    private void trackLoadedCount(int count) {
        for (int i = 0; i < count; i++) {
            if (i == 0) {
                TorneRelAdsTracker.getInstance().trackAdUnitLoaded(adUnit);
            } else {
                // fill request
                TorneRelAdsTracker.getInstance().trackAdUnitRequest(this.adUnit);
                TorneRelAdsTracker.getInstance().trackAdUnitLoaded(this.adUnit);
            }
        }
    }
}
