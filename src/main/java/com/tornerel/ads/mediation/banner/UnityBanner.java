/*
 * Bridges Unity's banner callbacks to the SDK's ad listener for one line item. The constructor
 * initialises Unity with the line item's game id when it is given an Activity, reads the placement
 * id and registers one listener with UnityHelper. loadAd raises a loading flag and asks Unity for
 * the placement's banner, and the load callback stores the view that getAdView later returns.
 * Callbacks are filtered by placement id, and load and error events count only while the flag is
 * up, so a pending load reports loaded or failed, not both. destroy unregisters the listener and
 * drops the view.
 */
package com.tornerel.ads.mediation.banner;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.custom.CustomBanner;
import com.tornerel.ads.mediation.helper.UnityHelper;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;

/**
 * Adapter for Unity banners: loads the line item's placement and hands its banner view to the
 * loader. Unity sends every banner event to the one listener UnityHelper installs, which passes
 * them on to the adapters registered with it.
 */
public class UnityBanner extends CustomBanner {
    /**
     * Kept so loadAd can check again that the context is an Activity, which Unity's banner load
     * takes.
     */
    private Context mContext;
    private String mPlacementId;
    private IUnityBannerListener mBannerListener;
    private View mBannerView;
    /**
     * True from loadAd until the first matching loaded callback or any error; it stops late or
     * unrelated callbacks from reporting a second result.
     */
    private boolean mIsLoading;

    public UnityBanner(Context context, ILineItem lineItem) {
        super(context, lineItem);
        mContext = context;
        // Init needs an Activity, as the banner load does.
        if (context instanceof Activity) {
            UnityHelper.init((Activity) context, UnityHelper.getGameId(lineItem.getServerExtras()));
        } else {
            // Unity is not initialised here; loadAd will later fail the request with
            // INVALID_REQUEST for the same reason.
            LogUtil.e(TAG, "Unity Ads Banner: Context Is Not Activity.");
        }

        mPlacementId = UnityHelper.getPlacementId(lineItem.getServerExtras());
        mBannerListener = new IUnityBannerListener() {
            @Override
            public void onUnityBannerLoaded(String placementId, View view) {
                // A banner for another placement, or one arriving with no load pending, is ignored
                // and does not replace mBannerView.
                if (isSamePlacementId(placementId) && mIsLoading) {
                    mIsLoading = false;
                    mBannerView = view;
                    getAdListener().onAdLoaded();
                }
            }

            @Override
            public void onUnityBannerUnloaded(String placementId) {
                if (isSamePlacementId(placementId)) {
                    LogUtil.d(TAG, "onUnityBannerUnloaded");
                }
            }

            @Override
            public void onUnityBannerShow(String placementId) {
                if (isSamePlacementId(placementId)) {
                    getAdListener().onAdShown();
                }
            }

            @Override
            public void onUnityBannerClick(String placementId) {
                if (isSamePlacementId(placementId)) {
                    getAdListener().onAdClicked();
                }
            }

            @Override
            public void onUnityBannerHide(String placementId) {
                if (isSamePlacementId(placementId)) {
                    LogUtil.d(TAG, "onUnityBannerHide");
                }
            }

            @Override
            public void onUnityBannerError(String message) {
                // The error names no placement, so only a pending load takes it.
                if (mIsLoading) {
                    mIsLoading = false;
                    getAdListener().onAdFailedToLoad(AdError.INTERNAL_ERROR().appendError(message));
                }
            }
        };
        // The listener stays registered for the adapter's lifetime; destroy removes it again.
        UnityHelper.registerBannerListener(mBannerListener);
    }

    private boolean isSamePlacementId(String placementId) {
        // TextUtils.equals treats two nulls as equal, so a missing placement id matches callbacks
        // that also carry null.
        return TextUtils.equals(mPlacementId, placementId);
    }

    @Override
    protected void loadAd() {
        // Consent is applied before the Activity check, so it runs even when the load then fails.
        UnityHelper.setGdprConsent(mContext);
        if (!(mContext instanceof Activity)) {
            getAdListener().onAdFailedToLoad(AdError.INVALID_REQUEST().appendError("Context Is Not Activity"));
            return;
        }
        // The flag is raised before the call, so a callback that arrives while loadBanner is still
        // running is accepted.
        mIsLoading = true;
        UnityBanners.loadBanner((Activity) mContext, mPlacementId);
    }

    @Override
    public View getAdView() {
        // Null until a matching banner has loaded, and again after destroy.
        return mBannerView;
    }

    @Override
    public String getHtml() {
        // There is no HTML creative; the ad is the native view from getAdView.
        return null;
    }

    @Override
    protected void destroy() {
        UnityHelper.unRegisterBannerListener(mBannerListener);
        // UnityBanners.destroy takes no placement or view argument, unlike the per-adapter
        // listener removal above.
        UnityBanners.destroy();
        mBannerView = null;
    }
}
