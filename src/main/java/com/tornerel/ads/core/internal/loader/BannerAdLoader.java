/*
 * Banner loader: accepts only CustomBanner adapters, puts each loaded ad view into the caller's
 * FrameLayout and places it through a UnityPopView helper. After every render, and after failures
 * once config exists, it arms a refresh timer from the unit's settings. When the timer fires,
 * checkAutoRefresh reloads only if the banner is in a visible state and can be seen. Otherwise it
 * checks again every 5000 ms. loadAndShow sets started, so the helper is shown on the first
 * render; plain loadAd only fills the container.
 */
package com.tornerel.ads.core.internal.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.tornerel.ads.core.api.ad.interaction.InteractionChecker;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.api.utils.ViewUtil;
import com.tornerel.ads.core.custom.CustomBanner;
import com.tornerel.ads.core.internal.adapter.AdAdapter;
import com.tornerel.ads.core.internal.adapter.BannerAd;
import com.tornerel.ads.core.internal.adconfig.AdType;
import com.tornerel.ads.core.internal.adconfig.LineItem;
import com.tornerel.ads.core.internal.view.visibility.ViewVisibilityChecker;

public class BannerAdLoader extends BaseAdLoader<BannerAd> {
  /**
   * Message code for the refresh timer, kept separate from the base class's retry handler.
   */
  private final int refreshMessageWhat = 0;
  private FrameLayout container;
  private UnityPopView bannerSizeHelper;
  private Handler refreshHandler;
  /**
   * Defaults to 0, which is View.VISIBLE, so refresh can run until the app sets another value.
   */
  private int visibility;
  private boolean started;

  public BannerAdLoader(Context context, FrameLayout container) {
    super(context);
    logTag = AdType.Banner.getLabel();
    this.container = container;
    bannerSizeHelper = new UnityPopView(context, container);
  }

  @Override
  protected AdAdapter createAd(LineItem lineItem) {
    AdAdapter bannerAd = super.createAd(lineItem);
    if (bannerAd instanceof CustomBanner) {
      CustomBanner customBanner = (CustomBanner) bannerAd;
      customBanner.setNetworkConfigs(networkConfigs);
      return bannerAd;
    }
    if (bannerAd != null) {
      LogUtil.e(logTag, "LineItem AdType Is Not Banner, Check Your LineItem Config On Web");
    }
    return null;
  }

  public void loadAndShow() {
    started = true;
    loadAd();
  }

  public void show(int positionCode) {
    // With no ad loaded yet, the position is only stored in the helper for later.
    BannerAd curAd = getCurrentAd();
    if (curAd != null) {
      bannerSizeHelper.showAtPosition(positionCode, curAd.getWidth(), curAd.getHeight());
    } else {
      setPosition(positionCode);
    }
  }

  public void show(int x, int y) {
    BannerAd curAd = getCurrentAd();
    if (curAd != null) {
      bannerSizeHelper.showAtCustomPosition(x, y, curAd.getWidth(), curAd.getHeight());
    } else {
      setPosition(x, y);
    }
  }

  public void setPosition(int positionCode) {
    bannerSizeHelper.updatePositionCode(positionCode);
  }

  public void setPosition(int x, int y) {
    bannerSizeHelper.updateCustomPosition(x, y);
  }

  public void hide() {
    bannerSizeHelper.hide();
  }

  public void setVisibility(int visibility) {
    this.visibility = visibility;
  }

  private boolean isVisibleState() {
    if (visibility != View.VISIBLE) {
      return false;
    }
    return true;
  }

  @Override
  protected void onRenderView() {
    BannerAd curAd = getCurrentAd();
    if (curAd != null) {
      View adView = null;
      try {
        adView = curAd.getAdView();
      } catch (Exception | Error e) {
        e.printStackTrace();
      }
      if (adView != null) {
        // The ad view is detached from any earlier parent before the container is emptied, since
        // addView requires a view with no parent.
        ViewUtil.removeFromParent(adView);
        container.removeAllViews();
        container.addView(adView);
        // addView gives the child FrameLayout params, which this cast relies on for centring.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) adView.getLayoutParams();
        lp.gravity = Gravity.CENTER;
        adView.setLayoutParams(lp);
        // The helper is shown only after loadAndShow and only once; later refreshes just swap the
        // view.
        if (started) {
          if (!bannerSizeHelper.isShowing()) {
            bannerSizeHelper.showWithSize(curAd.getWidth(), curAd.getHeight());
          }
        }
      }
    }
    // Reached even when no current ad is present, so the refresh timer is rearmed after every
    // render call.
    scheduleAutoRefresh();
  }

  @Override
  protected void onAdError(AdError err) {
    // Before config arrives there is no refresh setting to read, so failures then do not arm the
    // timer.
    if (adUnit != null) {
      scheduleAutoRefresh();
    }
  }

  private void scheduleAutoRefresh() {
    if (adUnit.isAutoRefresh()) {
      LogUtil.d(logTag, "Enable Banner AutoRefresh");
      if (refreshHandler == null) {
        refreshHandler = new Handler(Looper.getMainLooper()) {
          @Override
          public void handleMessage(Message msg) {
            if (msg.what == refreshMessageWhat) {
              checkAutoRefresh();
            }
          }
        };
      }
      int refreshTime = adUnit.getAdRefreshTime();
      LogUtil.d(logTag, "AutoRefresh After: " + refreshTime + "ms");
      // Dropping pending messages keeps a single refresh timer, measured from the latest render or
      // failure.
      refreshHandler.removeMessages(refreshMessageWhat);
      refreshHandler.sendEmptyMessageDelayed(refreshMessageWhat, refreshTime);
    } else {
      LogUtil.d(logTag, "Disable Banner AutoRefresh");
    }
  }

  private void checkAutoRefresh() {
    // 是否可见
    boolean isAttachedAndEmpty = container.getParent() != null && (container.getChildCount() == 0);
    boolean isVisibility = new ViewVisibilityChecker().isVisible(container, 90, null);
    // Reload needs three things: the visible state, the container attached-and-empty or passing
    // the visibility check, and the screen on. An attached but empty container refreshes even when
    // the visibility check fails.
    if (isVisibleState() && (isAttachedAndEmpty || isVisibility) && InteractionChecker.isScreenOn(context)) {
      LogUtil.d(logTag, "Banner Is Visible, Do AutoRefresh");
      loadAd();
    } else {
      LogUtil.d(logTag, "Banner Is InVisible, Delay Check");
      refreshHandler.sendEmptyMessageDelayed(refreshMessageWhat, 5000);
    }
  }

  public String getHtml() {
    BannerAd curAd = getCurrentAd();
    if (curAd != null) {
      return curAd.getHtml();
    }
    return null;
  }

  @Override
  public void destroy() {
    super.destroy();
    // Stops the refresh timer and dismisses the helper after resetting the base manager.
    if (refreshHandler != null) {
      refreshHandler.removeMessages(refreshMessageWhat);
    }
    bannerSizeHelper.dismiss();
  }

}
