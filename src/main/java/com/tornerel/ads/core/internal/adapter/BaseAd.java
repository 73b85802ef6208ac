/*
 * Provides the shared load and header-bidding flow for ad adapters. The public inner* entry points
 * check eligibility against the subclass hooks isReady and isHeaderBiddingReady and against
 * AdLoadStatus, record the start, then post loadAd or headerBidding to the main thread with a
 * timeout message armed. Network callbacks come in through the AdListener and
 * HeaderBiddingListener built in the constructor and reach notify* methods, which cancel the
 * matching timeout, update the status and forward to the inner listeners. If no callback arrives
 * in time, TimeoutHandler turns the pending message into a timeout failure.
 */
package com.tornerel.ads.core.internal.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tornerel.ads.core.api.ad.lifecycle.LifecycleListener;
import com.tornerel.ads.core.api.ad.networkconfig.NetworkConfigs;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.AdListener;
import com.tornerel.ads.core.api.listener.HeaderBiddingListener;
import com.tornerel.ads.core.api.listener.HeaderBiddingResponse;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.adconfig.LineItem;
import com.tornerel.ads.core.internal.adconfig.MediationConfig;
import com.tornerel.ads.core.internal.listener.InnerAdListener;
import com.tornerel.ads.core.internal.listener.InnerHeaderBiddingListener;
import com.tornerel.ads.core.internal.lifecycle.ActivityMonitor;

import java.lang.ref.WeakReference;

/**
 * Abstract class for AdAdapter internal implementation to
 * manage and track the Ad events.
 * @See AdAdapter
 */
public abstract class BaseAd extends AdAdapter {
  /**
   * Built from the runtime class, so log lines name the concrete subclass rather than BaseAd.
   */
  protected final String TAG = getClass().getSimpleName();

  /**
   * Message codes for the two timeouts. Each one is removed by its own success or failure path, so
   * only a still-pending message can fire.
   */
  private static final int MSG_SET_FAILED = 0x1002;
  private static final int MSG_SET_HEADER_BIDDING_FAILED = 0x1003;

  protected Context mContext;

  /**
   * Updated in place by updateLineItem through copyFrom, not reassigned.
   */
  LineItem mLineItem;
  boolean mIsDestroyed;

  AdListener mAdListener;
  InnerAdListener mInnerAdListener;

  /**
   * Tracks loading, readiness, header bidding and error-interval state, and gates canLoad and
   * canHeaderBidding.
   */
  private AdLoadStatus mStatus;
  private InnerHeaderBiddingListener mInnerHeaderBiddingListener;
  private HeaderBiddingListener mHeaderBiddingListener;
  private Handler mUIHandler;

  private LifecycleListener mLifecycleListener;
  private NetworkConfigs mNetworkConfigs;

  /**
   * Runs on the main looper, so timeouts are handled on the same thread as the posted load and bid
   * runnables. If the adapter is gone, the message is dropped.
   */
  public static class TimeoutHandler extends Handler {
    // 不能声明为内部类，这样就会持有外部类的强引用。
    private WeakReference<BaseAd> adRef;

    TimeoutHandler(BaseAd adAdapter) {
      super(Looper.getMainLooper());
      adRef = new WeakReference<>(adAdapter);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      BaseAd adapter = adRef.get();
      if (adapter == null) return;

      switch (msg.what) {
        case MSG_SET_FAILED:
          // The limit is in seconds, so the default of 30 produces "TimeOut After MaxLoadTime:
          // 30s".
          adapter.notifyAdLoadFailed(AdError.TIMEOUT().appendError("TimeOut After MaxLoadTime: " +
                  adapter.getMaxLoadTime() + "s"));
          break;
        case MSG_SET_HEADER_BIDDING_FAILED:
          adapter.notifyHeaderBiddingFailed(AdError.TIMEOUT().appendError("TimeOut After MaxHeaderBiddingTime: " +
                  adapter.getMaxHeaderBiddingTime() + "s"));
          break;
      }
    }
  }

  /**
   * lineItem must be a LineItem, or the cast throws ClassCastException. The status tag joins the
   * ad type name and the unit id with "_". Both listeners are created once and given to subclasses
   * through getListener and getHeaderBiddingListener.
   */
  BaseAd(final Context context, ILineItem lineItem) {
    mContext = context;
    mLineItem = (LineItem) lineItem;
    LogUtil.d(TAG, "LineItem is " + mLineItem.toLogString());
    mStatus = new AdLoadStatus(mLineItem);
    mStatus.setErrorInterval(mLineItem.getRequestErrorTime());
    mStatus.setTag(mLineItem.getAdTypeName().concat("_").concat(mLineItem.getAdUnitId()));
    mUIHandler = new TimeoutHandler(this);

    mHeaderBiddingListener = new HeaderBiddingListener() {
      @Override
      public void onBidSuccess(HeaderBiddingResponse response) {
        notifyHeaderBiddingSuccess(response);
      }

      @Override
      public void onBidFailed(AdError error) {
        notifyHeaderBiddingFailed(error);
      }
    };

    mAdListener = new AdListener() {
      @Override
      public void onAdLoaded() {
        notifyAdLoaded();
      }

      @Override
      public void onAdShown() {
        notifyAdShown();
      }

      @Override
      public void onAdClicked() {
        notifyAdClicked();
      }

      @Override
      public void onAdClosed() {
        notifyAdClosed();
      }

      @Override
      public void onAdFailedToLoad(AdError error) {
        notifyAdLoadFailed(error);
      }
    };
  }

  private void notifyHeaderBiddingSuccess(HeaderBiddingResponse response) {
    // The timeout is cancelled first, so a late timeout message cannot report a failure after the
    // bid has succeeded.
    mUIHandler.removeMessages(MSG_SET_HEADER_BIDDING_FAILED);
    LogUtil.d(TAG, "HeaderBidding Success: " + response);
    getStatus().markHeaderBiddingReady();
    if (mInnerHeaderBiddingListener != null) {
      mInnerHeaderBiddingListener.onHeaderBiddingSuccess(mLineItem.getMedId(), response);
    }

    // SHUFFLE模式下，HeaderBidding成功后直接调用loadAd
    if (mLineItem.getAdUnit().getLoadMode() == MediationConfig.LoadMode.SHUFFLE) {
      // innerLoadAd still applies canLoad, and for header-bidding items that needs
      // innerIsHeaderBiddingReady, whose status part was just satisfied by markHeaderBiddingReady.
      innerLoadAd();
    }
  }

  private void notifyHeaderBiddingFailed(AdError error) {
    mUIHandler.removeMessages(MSG_SET_HEADER_BIDDING_FAILED);
    LogUtil.d(TAG, "HeaderBidding Failed");
    getStatus().onHeaderBiddingError(error);

    // The error is annotated with network, unit id, unit name and line-item description before it
    // is logged and forwarded.
    error.innerNetwork(mLineItem.getNetwork())
            .innerAdUnitId(mLineItem.getAdUnitId())
            .innerAdUnitName(mLineItem.getAdUnitName())
            .innerLineItemParams(mLineItem.getDescription());
    LogUtil.d(TAG, "ad headerbidding failed, error is:\n" + error);
    if (mInnerHeaderBiddingListener != null) {
      mInnerHeaderBiddingListener.onHeaderBiddingFailed(mLineItem.getMedId(), error);
    }
  }

  protected AdListener getListener() {
    return mAdListener;
  }

  @Override
  public AdLoadStatus getStatus() {
    return mStatus;
  }

  protected HeaderBiddingListener getHeaderBiddingListener() {
    return mHeaderBiddingListener;
  }

  @Override
  public void setAdListener(InnerAdListener listener) {
    mInnerAdListener = listener;
  }

  @Override
  public void setHeaderBiddingListener(InnerHeaderBiddingListener listener) {
    mInnerHeaderBiddingListener = listener;
  }

  @Override
  public boolean innerHeaderBidding() {
    // Returns true once the work is posted, not once a bid arrives. The result comes later through
    // the listeners or the timeout.
    if (canHeaderBidding()) {
      LogUtil.d(TAG, "can HeaderBidding");
      notifyHeaderBidding();
      mUIHandler.post(new Runnable() {
        @Override
        public void run() {
          try {
            // The timeout is armed inside the runnable, just before headerBidding, with the
            // default 10 s becoming 10000 ms. If headerBidding throws, the exception is only
            // printed and the armed timeout later reports the failure.
            mUIHandler.sendEmptyMessageDelayed(MSG_SET_HEADER_BIDDING_FAILED, getMaxHeaderBiddingTime() * 1000);
            headerBidding();
          } catch (Exception | Error e) {
            e.printStackTrace();
          }
        }
      });
      return true;
    }
    return false;
  }

  private void notifyHeaderBidding() {
    LogUtil.d(TAG, "HeaderBidding...");
    getStatus().startHeaderBidding();
  }

  @Override
  public boolean innerCanHeaderBidding() {
    return canHeaderBidding();
  }

  boolean canHeaderBidding() {
    // A bid is requested only when neither an ad nor a bid is ready and the status allows another
    // attempt.
    return !innerIsReady()
            && !innerIsHeaderBiddingReady()
            && getStatus().canHeaderBidding();
  }

  @Override
  public boolean innerIsHeaderBiddingReady() {
    // The default is true, so if the subclass hook throws, only the status decides readiness.
    boolean result = true;

    try {
      result = isHeaderBiddingReady();
    } catch (Exception | Error e) {
    }

    return getStatus().isHeaderBiddingReadyValid() && result;
  }

  private void notifyAdLoading() {
    LogUtil.d(TAG, "ad loading");
    getStatus().startLoading();
  }

  protected void notifyAdLoaded() {
    // Only cancels the load timeout. The status is not marked ready here, because subclasses such
    // as FeedAd do that in their override.
    mUIHandler.removeMessages(MSG_SET_FAILED);
  }

  protected void notifyAdShown() {
  }

  protected void notifyAdClicked() {
  }

  protected void notifyAdClosed() {
  }

  protected void notifyAdLoadFailed(AdError error) {
    // Cancels the timeout, annotates the error with line-item details, then records it in the
    // status.
    mUIHandler.removeMessages(MSG_SET_FAILED);
    error.innerNetwork(mLineItem.getNetwork())
            .innerAdUnitId(mLineItem.getAdUnitId())
            .innerAdUnitName(mLineItem.getAdUnitName())
            .innerLineItemParams(mLineItem.getDescription());
    LogUtil.d(TAG, "ad load failed, error is:\n" + error);
    getStatus().onLoadError(error);
  }

  /**
   * Marks the status as shown.
   */
  void setConsumed() {
    LogUtil.d(TAG, "setConsumed");
    getStatus().markShown();
  }

  @Override
  public void updateLineItem(ILineItem lineItem) {
    // Copies only when the incoming item differs. lineItem must be a LineItem for the cast.
    if (!mLineItem.equals(lineItem)) {
      LogUtil.d(TAG, "updateLineItem: " + lineItem.toString());
      mLineItem.copyFrom((LineItem)lineItem);
    }
  }

  @Override
  public ILineItem getReadyLineItem() {
    return mLineItem;
  }

  public int getNetworkId() { return mLineItem.getNetwork().getNetworkId();}

  public void setNetworkConfigs(NetworkConfigs networkConfigs) {
    this.mNetworkConfigs = networkConfigs;
  }

  protected NetworkConfigs getNetworkConfigs() {
    return mNetworkConfigs;
  }

  protected <C> C getNetworkConfig(Class<C> clazz) {
    // Returns null when no configs were set, whereas getNetworkConfigOrGlobal falls back to the
    // static global config.
    return mNetworkConfigs != null ? mNetworkConfigs.getNetworkConfig(clazz) : null;
  }

  protected <C> C getNetworkConfigOrGlobal(Class<C> clazz) {
    return mNetworkConfigs != null ? mNetworkConfigs.getNetworkConfigOrGlobal(clazz)
            : NetworkConfigs.getGlobalNetworkConfig(clazz);
  }

  @Override
  public boolean innerLoadAd() {
    // As with bidding, true means only that the load was posted.
    if (canLoad()) {
      LogUtil.d(TAG, mLineItem.isHeaderBidding() ? "loadAd From HeaderBidding" : "loadAd");
      notifyAdLoading();
      mUIHandler.post(new Runnable() {
        @Override
        public void run() {
          try {
            // The lifecycle listener is fetched lazily once and registered with ActivityMonitor on
            // each load. It has its own try, so a failure here does not stop the load below.
            if (mLifecycleListener == null) {
              mLifecycleListener = getLifecycleListener();
            }
            if (mLifecycleListener != null) {
              ActivityMonitor.getInstance().register(mLifecycleListener);
            }
          } catch (Exception | Error e) {
            e.printStackTrace();
          }
          try {
            // The load timeout is armed before loadAd, with the default 30 s becoming 30000 ms.
            // Header bidding is marked done on every load, and only the log line depends on
            // isHeaderBidding.
            mUIHandler.sendEmptyMessageDelayed(MSG_SET_FAILED, getMaxLoadTime() * 1000);
            setHeaderBiddingConsumed();
            if (mLineItem.isHeaderBidding()) {
              LogUtil.d(TAG, "setHeaderBiddingConsumed");
            }
            loadAd();
          } catch (Exception | Error e) {
            e.printStackTrace();
          }
        }
      });
      return true;
    }
    return false;
  }

  private void setHeaderBiddingConsumed() {
    getStatus().setHeaderBiddingDone();
  }

  @Override
  public boolean innerCanLoad() {
    return canLoad();
  }

  protected boolean canLoad() {
    // A header-bidding line item also needs a ready bid before it can load, while other items need
    // only the not-ready check and the status.
    return mLineItem.isHeaderBidding()
            ? innerIsHeaderBiddingReady() && !innerIsReady() && getStatus().canLoad()
            : !innerIsReady() && getStatus().canLoad();
  }

  @Override
  public boolean innerIsReady() {
    // Same fallback as innerIsHeaderBiddingReady: an exception from isReady leaves the status to
    // decide.
    boolean result = true;

    try {
      result = isReady();
    } catch (Exception | Error e) {
    }

    return getStatus().isReadyValid() && result;
  }

  protected boolean isReady() {
    return true;
  }

  @Override
  public void innerDestroy() {
    LogUtil.d(TAG, "destroy");
    // Unregisters before destroy. Because an exception from destroy is caught, mIsDestroyed is
    // still set.
    ActivityMonitor.getInstance().unregister(mLifecycleListener);
    try {
      destroy();
    } catch (Exception | Error e) {
      e.printStackTrace();
    }
    mIsDestroyed = true;
  }

  /**
   * Seconds, converted to milliseconds when the timeout is armed. Subclasses override this to
   * change the limit.
   */
  protected int getMaxLoadTime() {
    return 30;
  }

  protected int getMaxHeaderBiddingTime() {
    return 10;
  }

  protected boolean isHeaderBiddingReady() {
    return true;
  }

  protected void headerBidding() {
  }

  /**
   * Runs on the main thread with the timeout armed. It should end in a getListener callback, or
   * the timeout reports failure.
   */
  protected abstract void loadAd();

  protected abstract void destroy();

  protected LifecycleListener getLifecycleListener() {
    return null;
  }
}
