/*
 * Loads a banner, native or single-feed feed-list ad meant to be embedded as a view, either
 * returned to the caller by getView or placed on screen for Unity. For Unity, attachUnityView puts
 * the current ad's view, centred, in a private FrameLayout. UnityWindowView then positions that
 * container using a width and height worked out from the ad and the unityWidth and unityHeight
 * fields. The show methods run on the main thread; when no ad is ready they only store the
 * position and call show(), and onAdLoaded refreshes the controller layout once an ad arrives. The
 * layout setters keep the three native layout kinds mutually exclusive.
 */
package com.tornerel.ads.core.internal.loader;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tornerel.ads.core.api.ad.feedlist.Feed;
import com.tornerel.ads.core.api.ad.nativead.layout.INativeAdLayoutPolicy;
import com.tornerel.ads.core.api.ad.nativead.layout.MultiStyleNativeAdLayout;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.ad.nativead.layout.UnityNativeAdLayout;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.api.utils.ScreenUtil;
import com.tornerel.ads.core.custom.CustomBanner;
import com.tornerel.ads.core.custom.CustomFeedList;
import com.tornerel.ads.core.custom.CustomNative;
import com.tornerel.ads.core.internal.adapter.AdAdapter;
import com.tornerel.ads.core.internal.adapter.BannerAd;
import com.tornerel.ads.core.internal.adapter.FeedAd;
import com.tornerel.ads.core.internal.adapter.NativeBase;
import com.tornerel.ads.core.internal.adconfig.AdType;
import com.tornerel.ads.core.internal.adconfig.LineItem;

import java.util.List;

public class MixViewLoader extends AdLoader2<AdAdapter> {
    private NativeAdLayout nativeAdLayout;
    private INativeAdLayoutPolicy nativeAdLayoutPolicy;
    private MultiStyleNativeAdLayout multiStyleNativeAdLayout;
    /**
     * Holds at most one ad view, since attachUnityView empties it before adding; resolveHeight
     * reads child 0 from it.
     */
    private FrameLayout unityContainer;
    /**
     * Width in pixels for non-banner ads; starts at the screen width.
     */
    private int unityWidth;
    /**
     * Height in pixels for non-banner ads; zero, the default, means the attached view is measured
     * instead.
     */
    private int unityHeight;
    private UnityWindowView unityController;

    public MixViewLoader(Context context) {
        super(context);
        this.tag = AdType.MixView.getLabel();
        this.unityWidth = ScreenUtil.getScreenWidth(context);
        this.unityContainer = new FrameLayout(context);
        // The controller is bound to the container once here and reused by every show, position
        // and clear call.
        this.unityController = new UnityWindowView(context, unityContainer);
    }

    public void setNativeAdLayout(NativeAdLayout layout) {
        if (nativeAdLayoutPolicy != null) {
            nativeAdLayoutPolicy = null;
            LogUtil.e(tag, "NativeAdLayout Will Override NativeAdLayoutPolicy");
        }
        if (multiStyleNativeAdLayout != null) {
            multiStyleNativeAdLayout = null;
            LogUtil.e(tag, "NativeAdLayout Will Override MultiStyleNativeAdLayout");
        }
        this.nativeAdLayout = layout;
    }

    public void setNativeAdLayoutPolicy(INativeAdLayoutPolicy nativeAdLayoutPolicy) {
        if (nativeAdLayout != null) {
            nativeAdLayout = null;
            LogUtil.e(tag, "NativeAdLayoutPolicy Will Override NativeAdLayout");
        }
        if (multiStyleNativeAdLayout != null) {
            multiStyleNativeAdLayout = null;
            LogUtil.e(tag, "NativeAdLayoutPolicy Will Override MultiStyleNativeAdLayout");
        }
        this.nativeAdLayoutPolicy = nativeAdLayoutPolicy;
    }

    public void setMultiStyleNativeAdLayout(MultiStyleNativeAdLayout layout) {
        if (nativeAdLayout != null) {
            nativeAdLayout = null;
            LogUtil.e(tag, "MultiStyleNativeAdLayout Will Override NativeAdLayout");
        }
        if (nativeAdLayoutPolicy != null) {
            nativeAdLayoutPolicy = null;
            LogUtil.e(tag, "MultiStyleNativeAdLayout Will Override NativeAdLayoutPolicy");
        }
        this.multiStyleNativeAdLayout = layout;
    }

    @Override
    protected AdAdapter createAd(LineItem lineItem) {
        AdAdapter ad = super.createAd(lineItem);
        boolean isBanner = ad instanceof CustomBanner;
        // Interstitials are not accepted here: only banner, native and feed-list adapters produce
        // a view.
        if (isBanner || ad instanceof CustomNative || ad instanceof CustomFeedList) {
            if (isBanner) {
                CustomBanner customBanner = (CustomBanner) ad;
                customBanner.setNetworkConfigs(networkConfigs);
            } else if (ad instanceof CustomNative) {
                CustomNative customNative = (CustomNative) ad;
                // Whichever field is set goes through its own overload; the setters keep the other
                // two null.
                customNative.setNativeAdLayout(nativeAdLayout);
                customNative.setNativeAdLayout(nativeAdLayoutPolicy);
                customNative.setNativeAdLayout(multiStyleNativeAdLayout);
                customNative.setNetworkConfigs(networkConfigs);
            } else {
                CustomFeedList customFeedList = (CustomFeedList) ad;
                // One feed only, since getView returns just the first feed's view.
                customFeedList.setCount(1);
                customFeedList.setNativeAdLayout(nativeAdLayout);
                customFeedList.setNativeAdLayout(nativeAdLayoutPolicy);
                customFeedList.setNativeAdLayout(multiStyleNativeAdLayout);
                customFeedList.setNetworkConfigs(networkConfigs);
            }
            return ad;
        } else if (ad != null) {
            LogUtil.e(tag, "LineItem AdType Is Not Banner, Native Or FeedList, Check Your LineItem Config On Web");
        }
        return null;
    }

    public View getUnityView() {
        return getUnityViewWithContext(context);
    }

    public View getUnityViewWithContext(Context context) {
        return getView(context, null);
    }

    public View getUnityViewWithLayout(NativeAdLayout nativeAdLayout) {
        return getView(context, nativeAdLayout);
    }

    /**
     * Resolves the current ad to a View. Banners ignore both arguments. Native ads pick the
     * innerGetAdView overload that matches which arguments are non-null. Feed lists use the first
     * feed, with the layout only if one is given. Returns null when there is no current ad, the
     * adapter is of another kind, or no first feed exists.
     */
    public View getView(Context context, NativeAdLayout nativeAdLayout) {
        AdAdapter ad = getCurrentAd();
        if (ad != null) {
            if (ad instanceof BannerAd) {
                return ((BannerAd) ad).getAdView();
            } else if (ad instanceof NativeBase) {
                if (context == null) {
                    if (nativeAdLayout == null) {
                        return ((NativeBase) ad).innerGetAdView();
                    } else {
                        return ((NativeBase) ad).innerGetAdView(nativeAdLayout);
                    }
                } else {
                    if (nativeAdLayout == null) {
                        return ((NativeBase) ad).innerGetAdView(context);
                    } else {
                        return ((NativeBase) ad).innerGetAdView(context, nativeAdLayout);
                    }
                }
            } else if (ad instanceof FeedAd) {
                FeedAd feedAd = (FeedAd) ad;
                List<Feed> feeds = feedAd.innerGetFeedList();
                if (feeds != null && !feeds.isEmpty()) {
                    Feed feed = feeds.get(0);
                    if (feed != null) {
                        if (nativeAdLayout != null) {
                            return feed.getView(nativeAdLayout);
                        } else {
                            return feed.getView();
                        }
                    }
                }
            }
        }
        return null;
    }

    public Object getUnityObject() {
        return getCurrentAd();
    }

    //////////////////unity方法///////////////
    /**
     * @unity load方法
     */
    public void loadUnityAd() {
        LogUtil.d(this.tag, "loadAdUnity");
        load();
    }

    /***
     * @unity
     */
    public void setUnityWidth(int width) {
        LogUtil.d(tag, "setUnityWidth: " + width + "px");
        this.unityWidth = width;
    }

    /***
     * @unity
     */
    public void setUnityHeight(int height) {
        LogUtil.d(tag, "setUnityHeight: " + height + "px");
        this.unityHeight = height;
    }

    /**
     * @unity
     */
    public void setUnityNativeAdLayout(UnityNativeAdLayout nativeAdLayout) {
        if (nativeAdLayout != null) {
            LogUtil.d(tag, "setUnityNativeAdLayout: " + nativeAdLayout);
            setNativeAdLayout(nativeAdLayout.toNativeAdLayout(context));
        }
    }

    /***
     * @unity
     */
    public void showUnity(final int positionCode) {
        LogUtil.d(tag, "showUnity, PositionCode: " + positionCode);

        // getCurrentAd is read inside the runnable on the main thread, so the outcome depends on
        // the ad that is current when it runs.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AdAdapter ad = getCurrentAd();
                if (ad != null) {
                    // The view must be attached before the size is resolved, because resolveHeight
                    // measures the container's first child when no height was set.
                    attachUnityView();
                    unityController.showAtPosition(positionCode, resolveWidth(ad), resolveHeight(ad));
                } else {
                    // With no ad yet, the position is only recorded and the controller shown;
                    // onAdLoaded later calls refreshLayout.
                    showUnityAtPosition(positionCode);
                    unityController.show();
                }
            }
        });
    }

    /**
     * @unity
     */
    public void showUnityAt(final int x, final int y) {
        LogUtil.d(tag, "showUnity, Position, X: " + x + ", Y: " + y);

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AdAdapter ad = getCurrentAd();
                if (ad != null) {
                    attachUnityView();
                    // Same order as showUnity: attach first so that height measurement sees the
                    // new view.
                    unityController.showAtCustomPosition(x, y, resolveWidth(ad), resolveHeight(ad));
                } else {
                    setPositionUnity(x, y);
                    unityController.show();
                }
            }
        });
    }

    /**
     * @unity
     */
    public void showUnityRelative(final int relativeTo, final int x, final int y) {
        LogUtil.d(tag, "showUnityRelative, PositionCode: " + relativeTo + ", X: " + x + ", Y: " + y);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AdAdapter ad = getCurrentAd();
                if (ad != null) {
                    attachUnityView();
                    unityController.showRelative(relativeTo, x, y, resolveWidth(ad), resolveHeight(ad));
                } else {
                    setPositionUnityRelative(relativeTo, x, y);
                    unityController.show();
                }
            }
        });
    }

    private void attachUnityView() {
        View unityView = null;
        // Exceptions and Errors from building the view are printed and swallowed, leaving the
        // container's previous child in place.
        try {
            unityView = getUnityView();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        if (unityView != null) {
            unityContainer.removeAllViews();
            unityContainer.addView(unityView);
            // addView has converted the child's params to FrameLayout.LayoutParams if needed,
            // which is what makes this cast hold; CENTER gravity centres the view in the
            // container.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) unityView.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER;
            unityView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Banners report their own width; every other kind uses unityWidth.
     */
    private int resolveWidth(AdAdapter ad) {
        if (ad instanceof BannerAd) {
            return ((BannerAd) ad).getWidth();
        } else {
            return unityWidth;
        }
    }

    /**
     * Checked in order: a banner's own height, then a positive unityHeight, then the measured
     * height of the attached view, else 0. Example: with unityHeight 0 and a native view whose
     * layout height is 300 px, the view is measured EXACTLY at 300, so 300 is returned.
     */
    private int resolveHeight(AdAdapter ad) {
        if (ad instanceof BannerAd) {
            return ((BannerAd) ad).getHeight();
        } else if (unityHeight > 0) {
            return unityHeight;
        } else {
            View unityView = unityContainer.getChildAt(0);
            if (unityView != null) {
                // A view without layout params is not measured, so getMeasuredHeight then reports
                // whatever its last measure left, which is 0 for a view never measured.
                measureView(unityView);
                int unityHeightByView = unityView.getMeasuredHeight();
                LogUtil.d(tag, "getUnityHeight: " + unityHeightByView);
                return unityHeightByView;
            }
        }
        return 0;
    }

    private void measureView(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            return;
        }
        // Only positive params become EXACTLY specs; MATCH_PARENT and WRAP_CONTENT are negative
        // constants, so they fall back to UNSPECIFIED. Example: width WRAP_CONTENT and height 250
        // give an unconstrained width and exactly 250 px of height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        if (lp.width > 0) {
            widthSpec = View.MeasureSpec
                    .makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY);
        }
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        if (lp.height > 0) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY);
        }
        view.measure(widthSpec, heightSpec);
    }

    /***
     * @unity
     */
    public void showUnityAtPosition(final int positionCode) {
        LogUtil.d(tag, "showUnity, PositionCode: " + positionCode);
        // Only updates the stored position; it does not show anything by itself.
        unityController.updatePositionCode(positionCode);
    }

    /***
     * @unity
     */
    public void setPositionUnity(final int x, final int y) {
        LogUtil.d(tag, "setPositionUnity, Position, X: " + x + ", Y: " + y);
        unityController.updateCustomPosition(x, y);
    }

    /***
     * @unity
     */
    public void setPositionUnityRelative(final int relativeTo, final int x, final int y) {
        LogUtil.d(tag, "setPositionUnity, Position Code: " + relativeTo + ", X: " + x + ", Y: " + y);
        unityController.updateRelativePosition(relativeTo, x, y);
    }

    /***
     * @unity
     */
    public void clearUnity() {
        // Only hides the controller; the container keeps its child until the next attachUnityView
        // replaces it.
        unityController.hide();
    }

    @Override
    protected void onAdLoaded(String medId, Feed feed) {
        // Runs the base handling first, then asks the controller to refresh its layout.
        super.onAdLoaded(medId, feed);
        unityController.refreshLayout();
    }
}
