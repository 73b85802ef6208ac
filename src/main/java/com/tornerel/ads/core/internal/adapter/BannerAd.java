/*
 * Banner behaviour on top of BaseAd: a refresh interval resets to the configured value on each
 * load and grows by half on each failure, and both canLoad and canHeaderBidding wait for it. Load,
 * show, click and close callbacks update AdLoadStatus, send tracking events and forward to the
 * inner listener. Show, click tracking and close are reported at most once per loaded ad, but the
 * listener hears every click. Width and height come from the configured banner size and network. A
 * deprecated path adds a zero-size marker view to a container and polls on the main thread until
 * it is on screen, then fires an ImpressionListener.
 */
package com.tornerel.ads.core.internal.adapter;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.ImpressionListener;
import com.tornerel.ads.core.api.listener.VisibilityChangeListener;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.model.Network;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.api.tracker.contentinfo.BannerData;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.api.utils.ScreenUtil;
import com.tornerel.ads.core.internal.impression.ImpressionCallback;
import com.tornerel.ads.core.internal.impression.ImpressionTracker;

import java.lang.ref.WeakReference;

/**
 * Banner 广告基础类
 */
public abstract class BannerAd extends BaseAd {
    //banner window visibility check
    private static final int MIN_VIEWABILITY_PERCENTAGE = 1;
    /**
     * Message id for the deprecated impression polling; the visibility callback removes it and
     * sends it again.
     */
    private static final int MSG_AD_CHECK_IMP = 1 << 12;
    /**
     * Upper limit for the backed-off refresh interval, 150000 ms.
     */
    private final int MAX_REFRESH_INTERVAL = 150 * 1000;
    private final double BACKOFF_FACTOR = 1.5;
    /**
     * Current minimum wait in ms between banner requests. It starts at 0, resets on load and is
     * multiplied by BACKOFF_FACTOR on failure.
     */
    private int mRefreshInterval;
    /**
     * Per-ad guards, reset in notifyAdLoaded so each loaded ad reports show, click tracking and
     * close once.
     */
    private boolean mHasTrackShown;
    private boolean mHasTrackClick;
    private boolean mHasTrackClose;
    @Deprecated
    private boolean mIsImpressed;
    @Deprecated
    private ViewGroup mRegisterImpViewGroup;
    private ImpressionListener mImpressionListener;
    private VisibilityChangeListener mVisibilityChangeListener;
    /**
     * Runs on the main looper and holds this banner only weakly.
     */
    private Handler mUIHandler = new ImpressionHandler(this);
    /**
     * Screen width in pixels at construction, used as the full-width size.
     */
    private int SIZE_MATCH_PARENT;

    public BannerAd(Context context, ILineItem lineItem) {
        super(context, lineItem);
        SIZE_MATCH_PARENT = mContext.getResources().getDisplayMetrics().widthPixels;
    }

    public int getRefreshInterval() {
        return mRefreshInterval;
    }

    public void setRefreshInterval(int refreshInterval) {
        this.mRefreshInterval = refreshInterval;
    }

    @Override
    boolean canHeaderBidding() {
        // The base check runs first, and the banner interval is checked only when it passes.
        return super.canHeaderBidding() && hasPassBannerRefreshInterval();
    }

    @Override
    protected boolean canLoad() {
        // This is the reverse order from canHeaderBidding: while the refresh interval runs, the
        // base check and its logging are skipped.
        return hasPassBannerRefreshInterval() && super.canLoad();
    }

    /**
     * checkout if has passed the refresh interval
     */
    private boolean hasPassBannerRefreshInterval() {
        // A configured interval of 0 turns the gate off. Otherwise the backed-off
        // mRefreshInterval, not the configured value, is compared.
        int refreshInterval = mLineItem.getBannerRefreshInterval();
        if (refreshInterval == 0) {
            LogUtil.d(TAG, "Don't Has Refresh Interval");
            return true;
        }

        // The wait is measured from the last load end, or from the last start if nothing has
        // loaded yet. With mRefreshInterval 30000 and loadEndTime 100000, a check at 125000 fails
        // and one at 130001 passes.
        long lastTime = getStatus().getLoadEndTime() > 0 ? getStatus().getLoadEndTime() : getStatus().getLoadStartTime();
        boolean hasPass = System.currentTimeMillis() - lastTime > mRefreshInterval;
        LogUtil.d(TAG, "hasPassBannerRefreshInterval: " + hasPass);
        return hasPass;
    }

    public int getWidth() {
        // Sizes not listed below keep the full screen width.
        int width = SIZE_MATCH_PARENT;
        switch (mLineItem.getBannerAdSize()) {
            case BANNER_320_50:
                // Facebook banners in the three fixed sizes use the full width; other networks get
                // the fixed dp width converted to pixels.
                width = mLineItem.getNetwork() == Network.FACEBOOK ? SIZE_MATCH_PARENT : ScreenUtil.dp2px(mContext, 320);
                break;
            case BANNER_320_100:
                width = mLineItem.getNetwork() == Network.FACEBOOK ? SIZE_MATCH_PARENT : ScreenUtil.dp2px(mContext, 320);
                break;
            case BANNER_300_250:
                width = mLineItem.getNetwork() == Network.FACEBOOK ? SIZE_MATCH_PARENT : ScreenUtil.dp2px(mContext, 300);
                break;
            case BANNER_468_60:
                width = ScreenUtil.dp2px(mContext, 468);
                break;
            case BANNER_728_90:
                width = ScreenUtil.dp2px(mContext, 728);
                break;
            case SMART_BANNER:
                width = SIZE_MATCH_PARENT;
                break;
            default:
                break;
        }
        return width;
    }

    public int getHeight() {
        // Sizes not listed below fall back to 50 dp.
        int height = ScreenUtil.dp2px(mContext, 50);
        switch (mLineItem.getBannerAdSize()) {
            case BANNER_320_50:
                height = ScreenUtil.dp2px(mContext, 50);
                break;
            case BANNER_320_100:
                // The Facebook 320x100 slot is given 90 dp instead of 100.
                height = mLineItem.getNetwork() == Network.FACEBOOK ? ScreenUtil.dp2px(mContext, 90) : ScreenUtil.dp2px(mContext, 100);
                break;
            case BANNER_300_250:
                height = ScreenUtil.dp2px(mContext, 250);
                break;
            case BANNER_468_60:
                height = ScreenUtil.dp2px(mContext, 60);
                break;
            case BANNER_728_90:
                height = ScreenUtil.dp2px(mContext, 90);
                break;
            case SMART_BANNER:
                height = getSmartBannerHeight(mContext);
                break;
            default:
                break;
        }
        return height;
    }

    /**
     * Subclasses may override this to give a network-specific smart banner height.
     */
    protected int getSmartBannerHeight(Context context) {
        return ScreenUtil.dp2px(context, 50);
    }

    @Deprecated
    protected void resume() {
        LogUtil.d(TAG, "resume Unity");
    }

    @Deprecated
    protected void pause() {
        LogUtil.d(TAG, "pause Unity");
    }

    @Override
    protected void notifyAdLoaded() {
        super.notifyAdLoaded();

        // A new ad has arrived, so the once-only guards for show, click and close start again.
        mHasTrackShown = false;
        mHasTrackClick = false;
        mHasTrackClose = false;

        // With no pending request, the load did not start through startLoading. markLoaded then
        // sets the ready state with a fresh timestamp, and the request and unit events are tracked
        // here. A pending request is just marked ready.
        if (!getStatus().isLoading()) {
            LogUtil.d(TAG, "ad auto request loaded");
            getStatus().markLoaded();
            TorneRelAdsTracker.getInstance().trackAdRequest(mLineItem);
            TorneRelAdsTracker.getInstance().trackAdUnitRequest(mLineItem.getAdUnit());
            TorneRelAdsTracker.getInstance().trackAdUnitLoaded(mLineItem.getAdUnit());
        } else {
            LogUtil.d(TAG, "ad loaded");
            getStatus().markReady();
        }

        //reset refresh interval when load success
        mRefreshInterval = mLineItem.getBannerRefreshInterval();
        LogUtil.d(TAG, "reset refresh interval: " + mRefreshInterval + "ms");

        if (mInnerAdListener != null) {
            mInnerAdListener.onAdLoaded(mLineItem.getMedId());
        }

        // Each loaded ad gets its own ImpressionTracker. When the view is shown, the call-show
        // event is sent with the banner data at that moment.
        View adView = getAdView();
        if (adView != null) {
            new ImpressionTracker(mContext).track(adView, new ImpressionCallback() {
                @Override
                public void onViewShown(View view) {
                    TorneRelAdsTracker.getInstance().trackAdCallShow(mLineItem, innerGetBannerData());
                }
            });
        }
    }

    /**
     * getBannerData is a subclass hook; any Exception or Error it throws is printed and replaced
     * by an empty BannerData, so tracking still goes ahead.
     */
    private BannerData innerGetBannerData() {
        try {
            return getBannerData();
        } catch (Exception | Error e) {
            e.printStackTrace();
            return new BannerData();
        }
    }

    protected BannerData getBannerData() {
        return new BannerData();
    }

    public abstract View getAdView();

    @Override
    protected synchronized void notifyAdShown() {
        super.notifyAdShown();

        if (!mHasTrackShown) {
            mHasTrackShown = true;
            LogUtil.d(TAG, "ad shown");
            setConsumed();
            if (mInnerAdListener != null) {
                mInnerAdListener.onAdShown(mLineItem.getMedId());
            }
        } else {
            LogUtil.d(TAG, "ad shown again");
        }
    }

    @Override
    protected void notifyAdClicked() {
        super.notifyAdClicked();
        // Click tracking and setConsumed happen once per ad, but the inner listener below is
        // notified on every click.
        if (!mHasTrackClick) {
            mHasTrackClick = true;
            LogUtil.d(TAG, "ad clicked");
            setConsumed();
            TorneRelAdsTracker.getInstance().trackAdClicked(mLineItem, innerGetBannerData());
        } else {
            LogUtil.d(TAG, "ad clicked again");
        }

        if (mInnerAdListener != null) {
            mInnerAdListener.onAdClicked(mLineItem.getMedId());
        }
    }

    @Override
    protected void notifyAdClosed() {
        super.notifyAdClosed();

        // Unlike clicks, the close callback reaches the listener only once per loaded ad.
        if (!mHasTrackClose) {
            mHasTrackClose = true;
            LogUtil.d(TAG, "ad closed");
            if (mInnerAdListener != null) {
                mInnerAdListener.onAdClosed(mLineItem.getMedId());
            }
        } else {
            LogUtil.d(TAG, "ad closed again");
        }
    }

    @Override
    protected void notifyAdLoadFailed(AdError adError) {
        super.notifyAdLoadFailed(adError);

        // As in notifyAdLoaded, a failure with no pending request is treated as an automatic
        // request and tracked here.
        if (!getStatus().isLoading()) {
            LogUtil.d(TAG, "ad auto request failed");
            TorneRelAdsTracker.getInstance().trackAdRequest(mLineItem);
            TorneRelAdsTracker.getInstance().trackAdUnitRequest(mLineItem.getAdUnit());
        } else {
            LogUtil.d(TAG, "ad failed");
        }

        //update refresh interval
        if (mRefreshInterval == 0) {
            // The first failure with no interval yet starts from the configured value. After that
            // each failure multiplies by 1.5 and is capped at 150000: 30000 becomes 45000, 67500,
            // 101250, then 150000. A configured interval of 0 stays 0.
            mRefreshInterval = mLineItem.getBannerRefreshInterval();
        } else {
            //back off the refresh interval, capped at MAX_REFRESH_INTERVAL
            mRefreshInterval = Math.min(MAX_REFRESH_INTERVAL, (int) (mRefreshInterval * BACKOFF_FACTOR));
        }

        LogUtil.d(TAG, "update refresh interval: " + mRefreshInterval + "ms");

        if (mInnerAdListener != null) {
            mInnerAdListener.onAdFailedToLoad(mLineItem.getMedId(), adError);
        }
    }

    public abstract String getHtml();

    @Deprecated
    protected void registerForImpression(final ViewGroup adView, ImpressionListener listener) {
        // A null view or listener is ignored, and registering replaces any listener set earlier.
        if (adView == null || listener == null) {
            return;
        }
        mImpressionListener = listener;
        registerForImpression(adView);
    }

    @Deprecated
    protected void registerVisibilityChangeListener(final ViewGroup adView, VisibilityChangeListener listener) {
        if (adView == null || listener == null) {
            return;
        }

        mVisibilityChangeListener = listener;
        registerForImpression(adView);
    }

    @Deprecated
    private void registerForImpression(ViewGroup adView) {
        // Registering again clears the impressed flag, so polling can fire the listener again for
        // the new container.
        mIsImpressed = false;
        mRegisterImpViewGroup = adView;

        ImpressionView impressionView = new ImpressionView(adView.getContext(), new VisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                // Only VISIBLE counts as visible; INVISIBLE and GONE both report false.
                if (mVisibilityChangeListener != null) {
                    if (visibility == View.VISIBLE) {
                        mVisibilityChangeListener.onVisibilityChange(true);
                    } else {
                        mVisibilityChangeListener.onVisibilityChange(false);
                    }
                }

                // After an impression, visibility is still forwarded, but polling is no longer
                // started or stopped.
                if (mIsImpressed) return;

                if (visibility == View.GONE) {
                    if (mUIHandler != null) {
                        mUIHandler.removeMessages(MSG_AD_CHECK_IMP);
                        LogUtil.d(TAG, "window is gone, stop check ad imp");
                    }
                } else if (visibility == View.VISIBLE) {
                    if (mUIHandler != null) {
                        // Pending checks are removed first so repeated VISIBLE events do not start
                        // parallel polling chains; the first check comes 500 ms later. INVISIBLE
                        // neither stops nor starts polling.
                        mUIHandler.removeMessages(MSG_AD_CHECK_IMP);
                        mUIHandler.sendEmptyMessageDelayed(MSG_AD_CHECK_IMP, 500);
                        LogUtil.d(TAG, "window is visible, resume check ad imp");
                    }
                }
            }
        });

        View oldIV = null;
        // Only the first marker found is removed, so a container registered again through this
        // method keeps a single marker view.
        for (int i = 0, count = adView.getChildCount(); i < count; i++) {
            View child = adView.getChildAt(i);
            if (child instanceof ImpressionView) {
                oldIV = child;
                break;
            }
        }

        if (oldIV != null) {
            adView.removeView(oldIV);
        }

        // A 0x0 child gets window-visibility callbacks without taking layout space.
        adView.addView(impressionView, new ViewGroup.LayoutParams(0, 0));
    }

    @Deprecated
    protected void registerForClick(final View view, final View.OnClickListener listener) {
        if (view == null || listener == null) return;

        // The same listener is set on the group and, recursively, on every descendant, replacing
        // their existing click listeners.
        if (view instanceof ViewGroup) {
            view.setOnClickListener(listener);
            ViewGroup group = (ViewGroup) view;
            int count = group.getChildCount();
            for (int i = 0; i < count; ++i) {
                View child = group.getChildAt(i);
                registerForClick(child, listener);
            }
        } else {
            view.setOnClickListener(listener);
        }

    }

    @Deprecated
    private boolean checkImpression() {
        // Each early return means not yet impressed, and the handler tries again in 1000 ms.
        if (mContext == null) return false;
        if (mRegisterImpViewGroup == null) return false;
        if (mRegisterImpViewGroup.getParent() == null) return false;
        if (mRegisterImpViewGroup.getVisibility() != View.VISIBLE) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Alpha below 0.9 counts as hidden; this check only runs on API 11 and above.
            if (mRegisterImpViewGroup.getAlpha() < 0.9f) return false;
        }

        int width = mRegisterImpViewGroup.getWidth();
        int height = mRegisterImpViewGroup.getHeight();

        int[] loc = new int[2];

        try {
            mRegisterImpViewGroup.getLocationOnScreen(loc);
        } catch (NullPointerException npe) {
            return false;
        }

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

        // Horizontally the view must lie completely on screen.
        if (loc[0] < 0 || dm.widthPixels - loc[0] < width) return false;

        // Vertically up to 99% may be off screen. For height 100, availHeight is 99: top at -100
        // fails and top at -50 passes; on a 1920 px screen, top at 1850 overflows by 30 and
        // passes.
        int availHeight = (int) (99.0 * height / 100.0);

        if (loc[1] < 0 && Math.abs(loc[1]) > availHeight) return false;
        if (loc[1] + height - dm.heightPixels > availHeight) return false;

        return checkScreenStatus();
    }

    @Deprecated
    private boolean checkScreenStatus() {
        try {
            PowerManager pm;
            pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            // This counts only when the screen is on and the keyguard is not restricting input;
            // any exception or error reports not viewable.
            if (pm.isScreenOn()) {
                KeyguardManager kgm;
                kgm = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
                return !kgm.inKeyguardRestrictedInputMode();
            }
        } catch (Exception | Error e) {

        }
        return false;
    }

    @Deprecated
    private interface VisibilityListener {
        void onVisibilityChanged(int visibility);
    }

    @Deprecated
    private static class ImpressionHandler extends Handler {

        /**
         * Weak, so pending delayed messages do not keep the banner alive; once the banner is
         * collected, polling ends.
         */
        private WeakReference<BannerAd> bannerRef;

        ImpressionHandler(BannerAd adapter) {
            super(Looper.getMainLooper());
            this.bannerRef = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            BannerAd bannerAd = bannerRef.get();
            if (bannerAd == null) {
                return;
            }

            switch (msg.what) {
                case MSG_AD_CHECK_IMP:
                    // A destroyed banner stops polling without scheduling another check.
                    if (bannerAd.mIsDestroyed) return;
                    LogUtil.d(bannerAd.TAG, "check ad impression");
                    if (bannerAd.checkImpression()) {
                        LogUtil.d(bannerAd.TAG, "ad impressed");
                        // Setting mIsImpressed stops the visibility callback from restarting
                        // polling, and no further check is scheduled.
                        bannerAd.mIsImpressed = true;
                        if (bannerAd.mImpressionListener != null) {
                            bannerAd.mImpressionListener.onImpression();
                        }
                    } else {
                        // Not viewable yet, so it polls again in 1000 ms until it succeeds, the
                        // banner is destroyed, or GONE removes the message.
                        sendEmptyMessageDelayed(MSG_AD_CHECK_IMP, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * ImpressionView for Visibility Changed
     */
    @Deprecated
    private class ImpressionView extends View {

        private VisibilityListener listener;

        public ImpressionView(Context context, VisibilityListener impressionListener) {
            super(context);
            this.listener = impressionListener;
        }

        @Override
        protected void onWindowVisibilityChanged(int visibility) {
            // The framework calls this when the containing window's visibility changes, and it is
            // forwarded to the registration callback.
            LogUtil.d(TAG, "visibility Changed: " + visibility);
            super.onWindowVisibilityChanged(visibility);
            if (listener != null) {
                listener.onVisibilityChanged(visibility);
            }
        }
    }
}
