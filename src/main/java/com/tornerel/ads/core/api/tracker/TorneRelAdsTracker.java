/*
 * Turns each SDK ad event into a ReportData, built by ReportHelper from a line item or an ad unit,
 * and hands it to the Dispatcher singleton. Every public method builds one report and passes it to
 * track. Loaded and failed-to-load outcomes share one event name and differ only in the result
 * field.
 */
package com.tornerel.ads.core.api.tracker;

import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.tracker.contentinfo.AdContentInfo;
import com.tornerel.ads.core.internal.adconfig.AdUnit;
import com.tornerel.ads.core.internal.adconfig.LineItem;
import com.tornerel.ads.core.internal.dispatch.Dispatcher;
import com.tornerel.ads.core.internal.report.ReportData;
import com.tornerel.ads.core.internal.report.ReportHelper;

/**
 * Records the SDK's ad events; TrackingReporter sends them.
 */
public class TorneRelAdsTracker {
    /**
     * Created eagerly with the class, so getInstance never returns null and needs no locking.
     */
    private static final TorneRelAdsTracker instance = new TorneRelAdsTracker();

    private TorneRelAdsTracker() {
    }

    public static TorneRelAdsTracker getInstance() {
        return instance;
    }

    public void trackAdRequest(LineItem lineItem) {
        track(ReportHelper.newLineItemBuilder("ad_request", lineItem));
    }

    public void trackAdLoaded(LineItem lineItem) {
        track(ReportHelper.newLineItemBuilder("ad_loaded", lineItem).setResult("success"));
    }

    /**
     * Uses the same "ad_loaded" event as trackAdLoaded; the result holds the error code from
     * ReportHelper.toErrorCode instead of "success".
     */
    public void trackAdFailedToLoad(LineItem lineItem, AdError adError) {
        track(ReportHelper.newLineItemBuilder("ad_loaded", lineItem).setResult(ReportHelper.toErrorCode(adError)));
    }

    /**
     * The line item is cast to LineItem because ReportHelper builds line-item reports from
     * LineItem.
     */
    public void trackAdCallShow(ILineItem lineItem, AdContentInfo contentInfo) {
        track(ReportHelper.newLineItemBuilder("ad_call_show", (LineItem) lineItem));
    }

    public void trackAdShown(LineItem lineItem) {
        track(ReportHelper.newLineItemBuilder("ad_shown", lineItem));
    }

    public void trackAdClicked(ILineItem lineItem, AdContentInfo contentInfo) {
        track(ReportHelper.newLineItemBuilder("ad_clicked", (LineItem) lineItem));
    }

    public void trackAdClosed(LineItem lineItem) {
        track(ReportHelper.newLineItemBuilder("ad_closed", lineItem));
    }

    public void trackVideoStarted(LineItem lineItem) {
        track(ReportHelper.newLineItemBuilder("video_started", lineItem));
    }

    public void trackVideoCompleted(LineItem lineItem) {
        track(ReportHelper.newLineItemBuilder("video_completed", lineItem));
    }

    public void trackRewarded(LineItem lineItem) {
        track(ReportHelper.newLineItemBuilder("rewarded", lineItem).setResult("success"));
    }

    /**
     * Uses the same "rewarded" event as trackRewarded, with the result "other" instead of
     * "success".
     */
    public void trackRewardFailed(LineItem lineItem) {
        track(ReportHelper.newLineItemBuilder("rewarded", lineItem).setResult("other"));
    }

    public void trackAdUnitRequest(AdUnit adUnit) {
        track(ReportHelper.newRequestBuilder("adunit_request", adUnit));
    }

    public void trackAdUnitLoaded(AdUnit adUnit) {
        // Success uses newSuccessBuilder, while a failure uses newRequestBuilder plus an error
        // result; both report the event "adunit_loaded".
        track(ReportHelper.newSuccessBuilder("adunit_loaded", adUnit));
    }

    public void trackAdUnitFailedToLoad(AdUnit adUnit, AdError adError) {
        track(ReportHelper.newRequestBuilder("adunit_loaded", adUnit).setResult(ReportHelper.toErrorCode(adError)));
    }

    public void trackAdUnitClosed(AdUnit adUnit) {
        track(ReportHelper.newRequestBuilder("adunit_closed", adUnit));
    }

    /**
     * Builds the report at once and dispatches it, so any builder changes must come before this
     * call.
     */
    private void track(ReportData.Builder builder) {
        Dispatcher.getInstance().dispatch(builder.build());
    }
}
