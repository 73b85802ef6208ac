// A stand-in for Unity Ads' UnityBanners, used by helper/UnityHelper (loadBanner and destroy are
// for a Unity banner adapter), not the vendor SDK.
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * One banner at a time, reported to the single registered listener:
 * <ul>
 * <li>loadBanner with an Activity and a non-empty placement id creates a plain View and posts
 * onUnityBannerLoaded(placementId, view); otherwise it posts onUnityBannerError;</li>
 * <li>the loaded banner view posts onUnityBannerShow(placementId) each time it is attached to a
 * window;</li>
 * <li>destroy detaches the loaded banner and posts onUnityBannerUnloaded(placementId).</li>
 * </ul>
 * Callbacks are posted to the main looper.
 */
public class UnityBanners {
    private static IUnityBannerListener sListener;
    private static String sPlacementId;
    private static View sBannerView;

    public static void setBannerListener(IUnityBannerListener listener) {
        sListener = listener;
    }

    public static void loadBanner(final Activity activity, final String placementId) {
        post(new Runnable() {
            @Override
            public void run() {
                IUnityBannerListener listener = sListener;
                if (activity == null || placementId == null || placementId.isEmpty()) {
                    if (listener != null) {
                        listener.onUnityBannerError("Invalid banner request for placement "
                                + placementId);
                    }
                    return;
                }
                sPlacementId = placementId;
                sBannerView = new View(activity);
                sBannerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (sListener != null) {
                                    sListener.onUnityBannerShow(placementId);
                                }
                            }
                        });
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                    }
                });
                if (listener != null) {
                    listener.onUnityBannerLoaded(placementId, sBannerView);
                }
            }
        });
    }

    public static void destroy() {
        post(new Runnable() {
            @Override
            public void run() {
                if (sBannerView == null) {
                    return;
                }
                if (sBannerView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) sBannerView.getParent()).removeView(sBannerView);
                }
                String placementId = sPlacementId;
                sBannerView = null;
                sPlacementId = null;
                if (sListener != null) {
                    sListener.onUnityBannerUnloaded(placementId);
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
