/*
 * Tracks one line item's normal load state and, separately, its header-bidding state, using
 * millisecond timestamps that drive the request and cache timeouts. A load moves through
 * startLoading, then markReady or markLoaded, then markShown. onLoadError rolls a pending request
 * back one step and starts a no-fill cooldown or an error cooldown, never both at once. Header
 * bidding moves through startHeaderBidding, then markHeaderBiddingReady or onHeaderBiddingError,
 * then setHeaderBiddingDone. canLoad and canHeaderBidding read all of this to decide whether a new
 * request may start, comparing against System.currentTimeMillis().
 */
package com.tornerel.ads.core.internal.adapter;

import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.adconfig.LineItem;

/**
 * LineItem 的加载状态与 header bidding 状态，以及 no fill / error 之后的冷却时间。
 * <p>
 * 请求失败时，no fill 类错误进入 no fill 冷却，其他错误进入 error 冷却。
 */
public class  AdLoadStatus {

    /**
     * These values serve both state and headerBiddingState: idle, requesting, ready, and shown or
     * done.
     */
    private static final int BASE_STATUS = 0;
    private static final int REQUEST_STATUS = 1;
    private static final int READY_STATUS = 2;
    private static final int SHOW_STATUS = 3;
    /**
     * The field is static, so setTag changes the log tag for every instance, not just this one.
     */
    private static String TAG = "AdapterStatus";
    private long loadStartTime;
    private long loadEndTime;
    private long noFillTime;
    private long errorTime;
    private long failTime;
    /**
     * These are the cooldown lengths in ms now in force; onLoadError sets one of them and zeroes
     * the other.
     */
    private long noFillWaitTime;
    private long errorWaitTime;
    /**
     * This defaults to 0, so errors impose no cooldown until setErrorInterval is called, while the
     * no-fill interval comes from the line item's request freeze time.
     */
    private int errorInterval = 0;
    private int noFillInterval = 0;
    private int state = BASE_STATUS;
    private int previousState = BASE_STATUS;
    /**
     * A value of zero or less disables the matching timeout (see hasRequestTimeout and
     * hasReadyTimeout).
     */
    private int requestTimeout = 0;
    private int readyTimeout = 0;
    private LineItem config;

    private long headerBiddingStartTime;
    private long headerBiddingReadyTime;
    private long headerBiddingFailTime;
    private int headerBiddingState = BASE_STATUS;
    private boolean headerBidding = false;

    public AdLoadStatus(LineItem config) {
        this.config = config;
        this.requestTimeout = config.getRequestTimeOut();
        this.readyTimeout = config.getCacheTimeOut();
        this.noFillInterval = config.getRequestFreezeTime();
        this.headerBidding = config.isHeaderBidding();
    }

    public void setTag(String tag) {
        TAG = tag;
    }

    public void setErrorInterval(int errorInterval) {
        this.errorInterval = errorInterval;
    }

    public void setNoFillInterval(int noFillInterval) {
        this.noFillInterval = noFillInterval;
    }

    private boolean hasRequestTimeout() {
        return requestTimeout > 0;
    }

    private boolean hasReadyTimeout() {
        return readyTimeout > 0;
    }

    /**
     * Only one step of history is kept: previousState always becomes the state being replaced.
     */
    public void setState(int state) {
        this.previousState = this.state;
        this.state = state;
    }

    /**
     * This goes through setState, so after a restore previousState holds the state just left;
     * calling it twice swaps back rather than going further back.
     */
    private void restorePreviousState() {
        setState(previousState);
    }

    public boolean isLoading() {
        return state == REQUEST_STATUS;
    }

    public void startLoading() {
        setState(REQUEST_STATUS);
        loadStartTime = System.currentTimeMillis();
    }

    public boolean isReady() {
        return state == READY_STATUS;
    }

    public void markReady() {
        loadEndTime = System.currentTimeMillis();
        setState(READY_STATUS);
    }

    public long getLoadStartTime() {
        return loadStartTime;
    }

    public long getLoadEndTime() {
        return loadEndTime;
    }

    /**
     * Used when an ad arrives without startLoading. The old duration is read before loadEndTime
     * moves, then loadStartTime is shifted to keep it. For example, start 1000 and end 1800 with
     * now at 5000 gives end 5000 and start 4200. A non-positive old duration puts start on end.
     */
    public void markLoaded() {
        long duration = getLoadDuration();
        loadEndTime = System.currentTimeMillis();
        if (duration > 0) {
            loadStartTime = loadEndTime - duration;
        } else {
            loadStartTime = loadEndTime;
        }
        setState(READY_STATUS);
    }

    /**
     * This only makes sense after markReady or markLoaded; during a request loadEndTime still
     * holds the previous load, so the result can be negative.
     */
    public long getLoadDuration() {
        return loadEndTime - loadStartTime;
    }

    /**
     * Ready alone is not enough: the cached ad must also still be within readyTimeout of
     * loadEndTime.
     */
    public boolean isReadyValid() {
        boolean isReadyTimeout = isReadyTimedOut();
        return isReady() && !isReadyTimeout;
    }

    public void markShown() {
        setState(SHOW_STATUS);
    }

    /**
     * LineItem is requesting longer than the request timeout
     */
    public boolean isLoadTimedOut() {
        return isLoading() &&
                hasRequestTimeout() &&
                System.currentTimeMillis() - loadStartTime > requestTimeout;
    }

    /**
     * LineItem has loaded longer ago than the ready timeout
     */
    public boolean isReadyTimedOut() {
        // The current state is not checked here. For example, readyTimeout 30000 and loadEndTime
        // 10000 count as timed out from now 40001 onward.
        return hasReadyTimeout() &&
                System.currentTimeMillis() - loadEndTime > readyTimeout;
    }

    private void startNoFillWait() {
        noFillTime = System.currentTimeMillis();
        noFillWaitTime = noFillInterval;
        errorWaitTime = 0;
    }

    private void startErrorWait() {
        errorTime = System.currentTimeMillis();
        errorWaitTime = errorInterval;
        noFillWaitTime = 0;
    }

    /**
     * The comparison is strict, so with a zeroed wait this is true once at least 1 ms has passed
     * since the last mark.
     */
    private boolean hasPassNoFillWait() {
        return System.currentTimeMillis() - noFillTime > noFillWaitTime;
    }

    private boolean hasPassErrorWait() {
        return System.currentTimeMillis() - errorTime > errorWaitTime;
    }

    /**
     * failTime is stamped first so getLoadFailDuration covers the failed attempt. Only a pending
     * request is rolled back: a reload of a READY item returns to READY, and a first request
     * returns to BASE.
     */
    public void onLoadError(AdError error) {
        failTime = System.currentTimeMillis();
        if (state == REQUEST_STATUS) {
            restorePreviousState();
        }
        if (isNoFillError(error)) {
            startNoFillWait();
        } else {
            startErrorWait();
        }
    }

    /**
     * Codes 1 and 3 count as no fill; every other code takes the error cooldown. A null error
     * throws NullPointerException.
     */
    public static boolean isNoFillError(AdError error) {
        return error.getCode() == 1 ||
                error.getCode() == 3;
    }

    /**
     * Time from load start to load failure
     */
    public long getLoadFailDuration() {
        return failTime - loadStartTime;
    }

    /**
     * HeaderBidding
     */
    public void startHeaderBidding() {
        // loadStartTime is also set here, so a failure during bidding reports getLoadFailDuration
        // from the start of the bid.
        loadStartTime = System.currentTimeMillis();
        headerBiddingState = REQUEST_STATUS;
        headerBiddingStartTime = System.currentTimeMillis();
    }

    public void markHeaderBiddingReady() {
        headerBiddingState = READY_STATUS;
        headerBiddingReadyTime = System.currentTimeMillis();
    }

    /**
     * Time from header bidding start to ready
     */
    public long getHeaderBiddingDuration() {
        return headerBiddingReadyTime - headerBiddingStartTime;
    }

    public void onHeaderBiddingError(AdError error) {
        // A failed bid shares the load-failure cooldowns, so it also delays normal loads; the bid
        // state then returns to BASE.
        onLoadError(error);
        headerBiddingState = BASE_STATUS;
        headerBiddingFailTime = System.currentTimeMillis();
    }

    /**
     * Time from header bidding start to failure
     */
    public long getHeaderBiddingFailDuration() {
        return headerBiddingFailTime - headerBiddingStartTime;
    }

    public void setHeaderBiddingDone() {
        // SHOW_STATUS is reused to mean the bid is used up: it is neither loading nor ready, so
        // canHeaderBidding may allow a new bid.
        headerBiddingState = SHOW_STATUS;
    }

    public boolean canHeaderBiddingAfterError() {
        // Both cooldown checks here are false whenever the line item is not set up for header
        // bidding.
        return headerBidding && System.currentTimeMillis() - errorTime > errorWaitTime;
    }

    private boolean canHeaderBiddingAfterNoFill() {
        return headerBidding && System.currentTimeMillis() - noFillTime > noFillWaitTime;
    }

    /**
     * 超出 LineItem 自定义的存活时间
     */
    public boolean isHeaderBiddingReadyExpired() {
        return headerBidding
                && hasReadyTimeout()
                && System.currentTimeMillis() - headerBiddingReadyTime > readyTimeout;
    }

    public boolean isHeaderBiddingLoading() {
        return headerBiddingState == REQUEST_STATUS;
    }

    public boolean isHeaderBiddingReady() {
        return headerBiddingState == READY_STATUS;
    }

    public boolean isHeaderBiddingReadyValid() {
        boolean isReadyTimeout = isHeaderBiddingReadyExpired();
        return isHeaderBiddingReady() && !isReadyTimeout;
    }

    /**
     * LineItem can header bidding
     */
    public boolean canHeaderBidding() {
        // An ongoing or still-valid normal load always blocks a bid. Because both cooldown helpers
        // require the headerBidding flag, this method returns false for line items without it.
        if (isLoading() || isReadyValid()) {
            return false;
        }
        boolean canHeaderBiddingAfterNoFill = canHeaderBiddingAfterNoFill();
        boolean canHeaderBiddingAfterError = canHeaderBiddingAfterError();
        boolean isHeaderBiddingLoading = isHeaderBiddingLoading();
        boolean isLineItemValid = isHeaderBiddingReadyValid();
        LogUtil.d(TAG, "canHeaderBidding check, hasPassNoFillInterval " + noFillWaitTime + "ms: "
                + canHeaderBiddingAfterNoFill + ", hasPassErrorInterval " + errorWaitTime + "ms: "
                + canHeaderBiddingAfterError + ", isLoading: " + isHeaderBiddingLoading + ", isReady: "
                + isLineItemValid + ", LineItem: " + config.getDescription());
        if (!canHeaderBiddingAfterNoFill
                || !canHeaderBiddingAfterError
                || isHeaderBiddingLoading
                || isLineItemValid) {
            return false;
        }
        return true;
    }

    /**
     * LineItem can load
     */
    public boolean canLoad() {
        // For header-bidding items, a running bid blocks loading, and a valid bid result allows
        // loading at once, skipping the cooldowns and the normal-load checks below.
        if (headerBidding) {
            if (isHeaderBiddingLoading()) {
                return false;
            }
            if (isHeaderBiddingReadyValid()) {
                return true;
            }
        }
        boolean hasPassNoFillInterval = hasPassNoFillWait();
        boolean hasPassErrorInterval = hasPassErrorWait();
        boolean isLoading = isLoading();
        boolean isLineItemValid = isReadyValid();
        LogUtil.d(TAG, "canLoad check, hasPassNoFillInterval " + noFillWaitTime + "ms :"
                + hasPassNoFillInterval + ", hasPassErrorInterval " + errorWaitTime + "ms :"
                + hasPassErrorInterval + ", isLoading " + isLoading + ", isReady " + isLineItemValid
                + ", LineItem: " + config.getDescription());
        // Loading is blocked while either cooldown runs, while a request is pending, or while an
        // earlier ad is still ready and unexpired.
        if (!hasPassNoFillInterval
                || !hasPassErrorInterval
                || isLoading
                || isLineItemValid) {
            return false;
        }
        return true;
    }
}
