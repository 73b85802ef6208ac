/*
 * Loads ads for one ad unit and relays the outcome to the single public listener the app
 * registered. loadAd checks that the SDK is initialised, then calls requestAdUnitAndLoad. That
 * method checks connectivity and fetches the unit config from ConfigManager, then loadAdUnit
 * validates it and createAdManager builds or reuses an AdLoader strategy and starts it. The loader
 * implements the inner listener interfaces itself, so the manager's events come back here and are
 * forwarded on the main thread. Failures before the manager runs go through failLoad, which
 * reports and tracks them and may schedule a retry 5000 ms later. Subclasses plug in through
 * createAd, onAdError and onRenderView.
 */
package com.tornerel.ads.core.internal.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.ad.CLConfig;
import com.tornerel.ads.core.api.ad.RewardedVideoAd;
import com.tornerel.ads.core.api.ad.feedlist.Feed;
import com.tornerel.ads.core.api.ad.networkconfig.NetworkConfigs;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.AdListener;
import com.tornerel.ads.core.api.listener.FeedAdListener;
import com.tornerel.ads.core.api.listener.RewardedVideoAdListener;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.adapter.AdAdapter;
import com.tornerel.ads.core.internal.config.ConfigManager;
import com.tornerel.ads.core.internal.adconfig.AdUnit;
import com.tornerel.ads.core.internal.adconfig.LineItem;
import com.tornerel.ads.core.internal.factory.AdapterFactory;
import com.tornerel.ads.core.internal.listener.InnerFeedAdListener;
import com.tornerel.ads.core.internal.listener.VideoAdListener;
import com.tornerel.ads.core.internal.loader2.AdLoader;
import com.tornerel.ads.core.internal.loader2.AdapterCreator;
import com.tornerel.ads.core.internal.loader2.ParallelCacheLoader;
import com.tornerel.ads.core.internal.loader2.SequentialLoader;
import com.tornerel.ads.core.internal.loader2.WaterfallMediator;
import com.tornerel.ads.core.internal.utils.NetworkUtil;

import java.util.List;

/**
 * T is the adapter type a subclass works with; getCurrentAd and getAdList give the manager's
 * adapters as it.
 */
public abstract class BaseAdLoader<T extends AdAdapter> implements InnerFeedAdListener, VideoAdListener {

  /**
   * Not used here; subclasses pass it to their custom adapters in createAd.
   */
  protected NetworkConfigs networkConfigs;

  /**
   * Null until the first valid config arrives, then built once and reused by every later load;
   * while null, isReady is false and the getters return null.
   */
  AdLoader<T> adManager;
  String adUnitId;
  AdUnit adUnit;

  protected String logTag = "Base";
  /**
   * The two setters keep at most one of adListener and feedAdListener set. Every dispatch checks
   * adListener first.
   */
  private AdListener adListener;
  private FeedAdListener feedAdListener;
  private Handler handler;
  /**
   * True only while a config request is in flight; a second loadAd in that window returns without
   * reporting anything.
   */
  private boolean loadingAdUnit;
  private boolean adUnitReady;

  /**
   * A non-null value selects ParallelCacheLoader when the manager is built and turns on the 5000
   * ms retries.
   */
  private CLConfig cLConfig;
  private boolean autoShow = false;

  /**
   * The only message code the retry handler reacts to; receiving it re-enters loadAd. Not 0, the
   * code of the runnables posted on the same handler, which scheduleRetry would remove.
   */
  private final int messageWhat = 1;
  protected Context context;

  /**
   * Create BaseAdLoader Instance.
   *
   * @param context A context for Ad.
   */
  BaseAdLoader(Context context) {
    this.context = context;
    // This main-looper handler serves both the delayed retries and the posts made by
    // runOnMainThread.
    handler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        if (msg.what == messageWhat) {
          loadAd();
        }
      }
    };
  }

  /**
   * Counts of zero or less are ignored. Any positive count creates a CLConfig if none exists,
   * which picks the parallel cached loader, but only if the manager has not been built yet.
   */
  public void setCacheCount(int cacheCount) {
    if (cacheCount > 0) {
      if (cLConfig == null) {
        cLConfig = new CLConfig();
      }
      cLConfig.setCacheCount(cacheCount);
    }
  }

  /**
   * Replaces any config built by setCacheCount; null turns off the parallel path and the retries
   * for non-banner loaders.
   */
  public void setCLConfig(CLConfig cLConfig) {
    this.cLConfig = cLConfig;
  }

  /**
   * Read only in createAdManager, where it forces SequentialLoader when no CLConfig is set.
   */
  @Deprecated
  private boolean noCache;

  /**
   * Disable Cache Loading
   */
  @Deprecated
  public void disableCacheLoading() {
    noCache = true;
  }

  public void setNetworkConfigs(NetworkConfigs networkConfigs) {
    this.networkConfigs = networkConfigs;
  }

  /**
   * Set AdUnit Id
   *
   * @param adUnitId The id of the ad unit.
   */
  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
    // The id is appended to the current tag, so a loader with id "u1" logs under its type label
    // followed by "_u1".
    logTag = logTag.concat("_").concat(adUnitId);
    LogUtil.d(logTag, "InitAd");
  }

  /**
   * Set AdListener.
   *
   * @param adListener Set the ad events you care about
   *                   by implementing and setting an {@link AdListener}.
   */
  public void setAdListener(AdListener adListener) {
    // Setting one listener type drops the other, so events are never delivered twice.
    if (feedAdListener != null) {
      LogUtil.e(logTag, "You Have setFeedAdListener Already, AdListener Will Override FeedAdListener.");
      feedAdListener = null;
    }
    this.adListener = adListener;
  }

  public AdListener getAdListener() {
    return adListener;
  }


  public void setFeedAdListener(FeedAdListener feedAdListener) {
    if (adListener != null) {
      LogUtil.e(logTag, "You Have setAdListener Already," +
        " FeedAdListener Will Override AdListener.");
      adListener = null;
    }
    this.feedAdListener = feedAdListener;
  }

  public FeedAdListener getFeedAdListener() {
    return feedAdListener;
  }


  /**
   * Enable or disable ad display automatically, it is disabled by default.
   *
   * @param autoShow Enable or disable auto SHow
   */
  public void setAutoShow(boolean autoShow) {
    this.autoShow = autoShow;
  }

  // Load a new ad.
  public void loadAd() {
    // Without SDK initialisation the load fails at once as an invalid request; it is retried only
    // if shouldRetry allows.
    if (TorneRelAds.getDefault().isInited()) {
      requestAdUnitAndLoad();
    } else {
      failLoad(AdError.INVALID_REQUEST(), "Sdk is not initialized.");
      if (shouldRetry()) {
        scheduleRetry();
      }
    }
  }


  /**
   * Only loaders with a CLConfig, and banners, retry after early failures; other loaders report
   * the failure once and wait for the app.
   */
  private boolean shouldRetry() {
    return cLConfig != null || this instanceof BannerAdLoader;
  }

  private void scheduleRetry() {
    // Clearing pending messages first keeps at most one retry queued. Three failures in quick
    // succession still lead to a single loadAd, 5000 ms after the last one.
    handler.removeMessages(messageWhat);
    handler.sendEmptyMessageDelayed(messageWhat, 5000);
  }

  private void requestAdUnitAndLoad() {
    // Already loading: only rebind the listener.
    if (adManager != null && adManager.isLoading()) {
      LogUtil.d(logTag, "Is Loading");
      bindAdManagerListener();
      return;
    }

    if (adUnitReady) {
      loadAdUnit();
      return;
    }

    if (loadingAdUnit) {
      LogUtil.d(logTag, "Is Fetching AdUnit Config");
      return;
    }

    // Checked before any config request, so no request is sent while offline.
    if (!NetworkUtil.isNetworkConnected(context.getApplicationContext())) {
      failLoad(AdError.NETWORK_ERROR(), "Network is Not Connected");
      if (shouldRetry()) {
        scheduleRetry();
      }
      return;
    }

    loadingAdUnit = true;
    LogUtil.d(logTag, "LoadAd");

    LogUtil.d(logTag, "Request AdUnit Config");
    // Request AdUnit
    ConfigManager.getInstance().requestAdUnit(context.getApplicationContext(), adUnitId,
      new ConfigManager.AdUnitCallback() {

        @Override
        public void onAdUnitLoaded(AdUnit adUnit) {
          // A null unit means the config fetch failed; this is reported as an internal error with
          // the same retry rule.
          if (adUnit == null) {
            LogUtil.d(logTag, "Request AdUnit Failed");
            failLoad(AdError.INTERNAL_ERROR(), "Failed to get AdUnit.");
            if (shouldRetry()) {
              scheduleRetry();
            }
          } else {
            LogUtil.d(logTag, "Request AdUnit Success");
            // The first config is stored and loaded. A later config that differs replaces the
            // stored one and is pushed into the existing manager before loading, so the strategy
            // already chosen is kept.
            if (BaseAdLoader.this.adUnit == null) {
              BaseAdLoader.this.adUnit = adUnit;
              loadAdUnit();
            } else {
              if (!BaseAdLoader.this.adUnit.equals(adUnit)) {
                BaseAdLoader.this.adUnit = adUnit;
                if (adManager != null) {
                  adManager.setAdUnit(BaseAdLoader.this.adUnit);
                }
              }
              loadAdUnit();
            }
          }
          // Cleared on both outcomes, after loading has been started, so the next loadAd can fetch
          // config again.
          loadingAdUnit = false;
        }
      });
  }

  private void loadAdUnit() {
    // Unlike the other early failures, this one never schedules a retry.
    if (adUnit == null || !adUnit.hasAvailableLineItems()) {
      LogUtil.d(logTag, "AdUnit Is Null Or Has No LineItem");
      failLoad(AdError.INVALID_REQUEST(), "AdUnit Is Null Or Has No LineItem.");
      return;
    }
    // autoShow is passed to the unit as its enabled flag on every load, so a change made between
    // loads takes effect.
    adUnit.setEnabled(autoShow);
    LogUtil.d(logTag, "AdUnit is valid, name is " + adUnit.getAdName());
    createAdManager();
  }

  /**
   * Create the ad manager on first use, then start loading.
   */
  private void createAdManager() {
    // Prepare LoadingAd Requester
    if (adManager == null) {
      // Strategy is picked once. CLConfig wins; otherwise noCache or a unit that does not
      // prioritise cache gives SequentialLoader; otherwise WaterfallMediator. Later changes to
      // these settings do not rebuild the manager.
      if (cLConfig != null) {
        // Use ParallelCacheLoader
        adManager = new ParallelCacheLoader<>(adUnit, cLConfig, new AdapterCreator() {
          @Override
          public AdAdapter createAdapter(LineItem lineItem) {
            return BaseAdLoader.this.createAd(lineItem);
          }
        });
      } else if (noCache || !adUnit.isPriorityUseCache()) {
        // Use SequentialLoader
        adManager = new SequentialLoader<>(adUnit, new AdapterCreator() {
          @Override
          public AdAdapter createAdapter(LineItem lineItem) {
            return BaseAdLoader.this.createAd(lineItem);
          }
        });
      } else {
        // Use WaterfallMediator
        adManager = new WaterfallMediator<>(adUnit, new AdapterCreator() {
          @Override
          public AdAdapter createAdapter(LineItem lineItem) {
            return BaseAdLoader.this.createAd(lineItem);
          }
        });
      }
    }
    bindAdManagerListener();
    adManager.loadAd();
  }

  private void bindAdManagerListener() {
    // The setter decides which inner listener interface the manager sees; a feed listener gets the
    // Feed-carrying callbacks.
    if (feedAdListener != null) {
      adManager.setAdEventListener(this);
    } else {
      adManager.setAdLoadListener(this);
    }
  }

  /**
   * This method will be invoked after AdUnit Config loaded.
   *
   * @param lineItem For LineItem
   * @return Ad Adapter based on which one LineItem
   */
  protected AdAdapter createAd(LineItem lineItem) {
    // Subclasses call this and then reject adapters of the wrong type by returning null.
    return AdapterFactory.createAdapter(context, lineItem);
  }

  /**
   * Reports a load failure to the listener and the tracker on the main thread.
   */
  private void failLoad(final AdError error, final String message) {
    // Builds the error with the message, unit id and unit name (empty before any config arrived).
    // It then runs the onAdError hook, the app listener and the tracker on the main thread. The
    // hook has its own try, so a throwing hook still lets the listener hear.
    LogUtil.d(logTag, "onAdFailedToLoad: " + message);
    runOnMainThread(new Runnable() {
      @Override
      public void run() {
        AdError err = error
          .innerMessage(message)
          .innerAdUnitId(adUnitId)
          .innerAdUnitName(adUnit != null ? adUnit.getAdName() : "");

        try {
          onAdError(err);
        } catch (Exception | Error e) {
          e.printStackTrace();
        }

        try {
          if (adListener != null) {
            adListener.onAdFailedToLoad(err);
          } else if (feedAdListener != null) {
            feedAdListener.onAdFailedToLoad(err);
          }

          // If config never arrived, a unit is built from the id alone, so the tracker still
          // records both a request and a failure for it.
          AdUnit currentAdUnit = adUnit;
          if (currentAdUnit == null) {
            LogUtil.d(logTag, "onAdFailedToLoad, AdUnit Is Null");
            currentAdUnit = AdUnit.fromAdUnitId(adUnitId);
          }
          TorneRelAdsTracker.getInstance().trackAdUnitRequest(currentAdUnit);
          TorneRelAdsTracker.getInstance().trackAdUnitFailedToLoad(currentAdUnit, err);
        } catch (Exception | Error e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Runs on the main thread before the app listener for every load failure, whether reported by
   * failLoad or by the manager.
   */
  protected void onAdError(AdError err) {
  }

  /**
   * Runs on the main thread just before onAdLoaded reaches the app, so a subclass can attach its
   * view first.
   */
  protected void onRenderView() {
  }

  // Check for a ready ad to show.
  public boolean isReady() {
    // Delegates to the manager; before the first config there is no manager, so this is false.
    return adManager != null && adManager.isReady();
  }

  @Nullable
  protected T getCurrentAd() {
    return adManager != null ? adManager.getCurrentAdapter() : null;
  }

  public ILineItem getReadyLineItem() {
    T curAd = getCurrentAd();
    return curAd != null ? curAd.getReadyLineItem() : null;
  }

  @Nullable
  List<T> getAdList() {
    return adManager != null ? adManager.getAllAdapters() : null;
  }

  /**
   * Drops a pending retry and resets the manager but keeps it, so a later loadAd reuses the same
   * strategy.
   */
  public void destroy() {
    LogUtil.d(logTag, "destroy");
    handler.removeMessages(messageWhat);
    if (adManager != null) {
      adManager.reset();
    }
  }

  void runOnMainThread(Runnable runnable) {
    // On the main thread the runnable runs inline, so callbacks made from the main thread are
    // delivered synchronously; from other threads they are posted.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      runnable.run();
    } else {
      handler.post(new Runnable() {
        @Override
        public void run() {
          runnable.run();
        }
      });
    }
  }

  @Override
  public void onAdLoaded(String medId) {
    runOnMainThread(new Runnable() {
      @Override
      public void run() {
        try {
          onRenderView();
        } catch (Exception e) {
          e.printStackTrace();
        }
        try {
          if (adListener != null) {
            adListener.onAdLoaded();
          } else if (feedAdListener != null) {
            feedAdListener.onAdLoaded();
          }
        } catch (Exception | Error e) {
          e.printStackTrace();
        }
      }
    });
  }

  @Override
  public void onAdShown(String medId) {
    // Plain and feed variants go through one notifier; the plain form passes a null Feed.
    notifyAdShown(medId, null);
  }

  @Override
  public void onAdShown(String medId, @Nullable Feed feed) {
    notifyAdShown(medId, feed);
  }

  protected void notifyAdShown(String medId, final Feed feed) {
    runOnMainThread(new Runnable() {
      @Override
      public void run() {
        try {
          if (adListener != null) {
            adListener.onAdShown();
          } else if (feedAdListener != null) {
            feedAdListener.onAdShown(feed);
          }
        } catch (Exception | Error e) {
          e.printStackTrace();
        }
      }
    });
  }

  @Override
  public void onAdClicked(String medId) {
    notifyAdClicked(medId, null);
  }

  @Override
  public void onAdClicked(String medId, @Nullable Feed feed) {
    notifyAdClicked(medId, feed);
  }

  private void notifyAdClicked(String medId, final Feed feed) {
    runOnMainThread(new Runnable() {
      @Override
      public void run() {
        try {
          if (adListener != null) {
            adListener.onAdClicked();
          } else if (feedAdListener != null) {
            feedAdListener.onAdClicked(feed);
          }
        } catch (Exception | Error e) {
          e.printStackTrace();
        }
      }
    });
  }

  @Override
  public void onAdClosed(String medId) {
    notifyAdClosed(medId, null);
  }

  @Override
  public void onAdClosed(String medId, @Nullable Feed feed) {
    notifyAdClosed(medId, feed);
  }

  private void notifyAdClosed(String medId, final Feed feed) {
    runOnMainThread(new Runnable() {
      @Override
      public void run() {
        try {
          if (adListener != null) {
            adListener.onAdClosed();
          } else if (feedAdListener != null) {
            feedAdListener.onAdClosed(feed);
          }
        } catch (Exception | Error e) {
          e.printStackTrace();
        }
      }
    });
    // Runs on the calling thread right away, not inside the posted runnable, so it can come before
    // the listener's onAdClosed.
    TorneRelAdsTracker.getInstance().trackAdUnitClosed(adUnit);
  }

  @Override
  public void onAdFailedToLoad(String medId, final AdError adError) {
    runOnMainThread(new Runnable() {
      @Override
      public void run() {
        try {
          onAdError(adError);
        } catch (Exception | Error e) {
          e.printStackTrace();
        }
        try {
          if (adListener != null) {
            adListener.onAdFailedToLoad(adError);
          } else if (feedAdListener != null) {
            feedAdListener.onAdFailedToLoad(adError);
          }
        } catch (Exception | Error e) {
          e.printStackTrace();
        }
      }
    });
  }

  @Override
  public void onVideoStarted(String medId) {
    // Video and reward events reach only an adListener that implements RewardedVideoAdListener; a
    // feed listener never receives them.
    if (isRewardedListener()) {
      runOnMainThread(new Runnable() {
        @Override
        public void run() {
          try {
            ((RewardedVideoAdListener) adListener).onVideoStarted();
          } catch (Exception | Error e) {
            e.printStackTrace();
          }
        }
      });
    }
  }

  @Override
  public void onVideoCompleted(String medId) {
    if (isRewardedListener()) {
      runOnMainThread(new Runnable() {
        @Override
        public void run() {
          try {
            ((RewardedVideoAdListener) adListener).onVideoCompleted();
          } catch (Exception | Error e) {
            e.printStackTrace();
          }
        }
      });
    }
  }

  @Override
  public void onRewarded(String medId, final RewardedVideoAd.RewardItem rewardItem) {
    if (isRewardedListener()) {
      runOnMainThread(new Runnable() {
        @Override
        public void run() {
          try {
            RewardedVideoAd.RewardItem reward = rewardItem;
            // When the unit applies its reward to all networks, the unit's configured RewardItem
            // replaces the one the network reported.
            if (adUnit.isRewardApplyAllNetworks()) {
              reward = adUnit.getRewardItem();
            }
            LogUtil.d(logTag, "onRewarded: " + (reward != null ? reward.toString() : ""));
            ((RewardedVideoAdListener) adListener).onRewarded(reward);
          } catch (Exception | Error e) {
            e.printStackTrace();
          }
        }
      });
    }
  }

  @Override
  public void onRewardFailed(String medId) {
    if (isRewardedListener()) {
      runOnMainThread(new Runnable() {
        @Override
        public void run() {
          try {
            ((RewardedVideoAdListener) adListener).onRewardFailed();
          } catch (Exception | Error e) {
            e.printStackTrace();
          }
        }
      });
    }
  }

  private boolean isRewardedListener() {
    return adListener != null && adListener instanceof RewardedVideoAdListener;
  }

}
