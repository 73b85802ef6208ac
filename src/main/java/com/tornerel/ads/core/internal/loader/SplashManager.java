/*
 * Loads splash adapters through AdLoader2, gives each one the container it should render into, and
 * places the loaded ad's view in that container. setContainer must be called before ads are
 * created, because createAd passes the container value current at that moment to each
 * CustomSplash. attachAdView later moves the adapter's view into the container. It reports a show
 * to TorneRelAdsTracker once the impression checker calls back for that container.
 */
package com.tornerel.ads.core.internal.loader;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tornerel.ads.core.api.ad.interaction.InteractionChecker;
import com.tornerel.ads.core.api.ad.interaction.SimpleImpressionListener;
import com.tornerel.ads.core.api.ad.splash.UnitySplashActivity;
import com.tornerel.ads.core.api.tracker.TorneRelAdsTracker;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.api.utils.ViewUtil;
import com.tornerel.ads.core.custom.CustomSplash;
import com.tornerel.ads.core.internal.adapter.AdAdapter;
import com.tornerel.ads.core.internal.adapter.SplashBase;
import com.tornerel.ads.core.internal.adconfig.AdType;
import com.tornerel.ads.core.internal.adconfig.LineItem;

/**
 * SplashManager 类
 */
public class SplashManager extends AdLoader2<SplashBase> {
    // Fields --------------------------------------------------------------------------------------
    private ViewGroup container;

    // Constructors --------------------------------------------------------------------------------
    public SplashManager(Context context) {
        super(context);
        tag = AdType.Splash.getLabel();
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    // Protected Methods ---------------------------------------------------------------------------
    @Override
    protected AdAdapter createAd(LineItem lineItem) {
        AdAdapter ad = super.createAd(lineItem);
        // Adapters that are not CustomSplash are discarded as null, and this is logged only when
        // the base class did return an adapter.
        if (ad instanceof CustomSplash) {
            CustomSplash splash = (CustomSplash) ad;
            splash.setContainer(container);
            splash.setNetworkConfigs(networkConfigs);
        } else {
            if (ad != null) {
                LogUtil.e(tag, "LineItem AdType Is Not Splash, Check Your LineItem Config On Web");
            }
            return null;
        }
        return ad;
    }

    @Override
    protected void attachAdView() {
        SplashBase adapter = getLoadedAd();
        if (adapter != null) {
            View view = adapter.innerGetAdView();
            // A view that is the container itself is left where it is. Any other view is first
            // detached from its current parent, because a View that already has a parent cannot be
            // added again. It then replaces every existing child of the container.
            if (view != null && view != container) {
                LogUtil.d(tag, "Add Splash View");
                ViewUtil.removeFromParent(view);
                container.removeAllViews();
                container.addView(view);
            } else {
                LogUtil.d(tag, "View is Null or View is Container");
            }
            // The listener reads the adapter's ready line item and splash data when the impression
            // fires, not when it is registered.
            if (container != null) {
                new InteractionChecker(context).checkImpression(container, new SimpleImpressionListener() {
                    @Override
                    public void onImpression() {
                        TorneRelAdsTracker.getInstance().trackAdCallShow(adapter.getReadyLineItem(), adapter.innerGetSplashData());
                    }
                });
            }
        } else {
            LogUtil.d(tag, "Adapter is Null");
        }
    }

    /**
     * Opens UnitySplashActivity for this manager's ad unit and passes the layout resource id
     * through unchanged.
     */
    public void showUnitySplash(int layoutId) {
        UnitySplashActivity.start(context, adUnit, layoutId);
    }

}
