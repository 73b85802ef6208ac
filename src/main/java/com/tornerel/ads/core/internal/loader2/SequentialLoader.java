/*
 * Loads line items one priority order at a time, up to loadLimit concurrent loads, and reports the
 * first ready ad or an overall failure. A run first notifies a load if any removed id still has a
 * ready adapter, then walks lineItems in order: a ready earlier adapter wins, each line item is
 * started at most once via startedIds, and items whose load is refused go into failedIds. Failure
 * is reported when every line item has failed, when there is no network and nothing is loading, or
 * when every item was started without any load actually beginning.
 */
package com.tornerel.ads.core.internal.loader2;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.adapter.AdAdapter;
import com.tornerel.ads.core.internal.adconfig.AdUnit;
import com.tornerel.ads.core.internal.adconfig.LineItem;
import com.tornerel.ads.core.internal.utils.NetworkUtil;

import java.util.List;

public class SequentialLoader<T extends AdAdapter> extends WaterfallMediator<T> {

    public SequentialLoader(AdUnit adUnit, AdapterCreator adapterCreator) {
        super(adUnit, adapterCreator);
    }

    @Override
    protected void runWaterfall() {
        // Counts ready adapters among removed ids; the first one found is the one reported.
        int cachedCount = 0;
        int startedCount = 0;
        String cachedMedId = null;

        List<String> removedIds = getRemovedIds();
        if (removedIds != null) {
            for (String adId : removedIds) {
                AdAdapter adAdapter = adapters.get(adId);
                if (adAdapter != null && adAdapter.innerIsReady()) {
                    if (cachedMedId == null) {
                        cachedMedId = adId;
                    }
                    cachedCount++;
                }
            }
        }

        if (cachedCount > 0) {
            // 已有可用缓存，不发起新的加载
            notifyLoaded(cachedMedId);
            return;
        }

        if (allFailed()) {
            LogUtil.d(tag, "All Failed");
            notifyFailed(AdError.INTERNAL_ERROR().innerMessage("All LineItem Failed"));
            return;
        }

        // loadLimit minus the loads already in flight; if that is zero or less the loop can still
        // report a ready adapter at its head but starts nothing.
        int canStartCount = loadLimit - countLoading();

        for (LineItem lineItem : lineItems) {
            // The ready check comes before the startedIds skip, so an already-started item that
            // became ready is still reported, and ready items higher in the order win over lower
            // ones.
            T adapter = getAdapter(lineItem);
            if (adapter != null && adapter.innerIsReady()) {
                // 前面的LineItem已就绪
                notifyLoaded(lineItem.getMedId());
                break;
            }

            // Without a network the run only fails when nothing is loading; if loads are in flight
            // it carries on.
            if (!NetworkUtil.isNetworkAvailable(TorneRelAds.getDefault().getContext())) {
                LogUtil.d(tag, "Network Is Not Connected");
                // 没有正在加载的LineItem
                if (countLoading() == 0) {
                    LogUtil.d(tag, "Load Failed");
                    notifyFailed(AdError.NETWORK_ERROR());
                    return;
                }
            }

            if (startedCount >= canStartCount) {
                break;
            }
            if (startedIds.contains(lineItem.getMedId())) {
                continue;
            }
            startedIds.add(lineItem.getMedId());

            removeStaleAdapter(lineItem);
            T loadAdapter = createAdapter(lineItem);
            if (loadAdapter == null) {
                // A failed adapter creation is routed through onAdFailedToLoad instead of being
                // added to failedIds directly.
                onAdFailedToLoad(lineItem.getMedId(), AdError.INVALID_REQUEST().innerMessage("Failed To Create Adapter: " + lineItem.getNetwork()));
                continue;
            }
            if (loadAdapter.innerLoadAd()) {
                hasLoadStarted = true;
                startedCount++;
                handler.sendEmptyMessageDelayed(MSG_RUN_WATERFALL, lineItem.getRequestTimeOut());
                LogUtil.d(tag, "Start Load LineItem: " + lineItem.getDescription());
                TorneRelAdsTracker.getInstance().trackAdRequest(lineItem);
                if (startedCount >= canStartCount) {
                    break;
                }
            } else {
                // A refused load counts as failed immediately, so allFailed after the loop can
                // report failure in the same run.
                failedIds.add(lineItem.getMedId());
            }
        }

        // Checked again because this run may have added failures.
        if (allFailed()) {
            LogUtil.d(tag, "All Failed");
            notifyFailed(AdError.INTERNAL_ERROR().innerMessage("All LineItem Failed"));
            return;
        }

        // 存在加载驳回的情况
        if (startedIds.size() == lineItems.size() && !hasLoadStarted) {
            notifyFailed(AdError.INTERNAL_ERROR().innerMessage("No LineItem Started"));
        }
    }
}
