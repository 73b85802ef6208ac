/*
 * Loads a single full-screen ad that may come from a banner, native, feed-list or interstitial
 * line item, and shows it. createAd gives each custom kind the network configs, and gives native
 * and feed-list adapters the three layout fields, which the setters keep mutually exclusive.
 * showMixFull runs on the main thread. Interstitials show themselves, while native, feed and
 * banner views are detached from their old parent and handed to MixFullAdActivity. The overriding
 * loadAd ignores requests for banner, native and feed-list line items; those are reloaded only
 * from the activity's close callback, which calls the base loadAd directly.
 */
package com.tornerel.ads.core.internal.loader;

import android.content.Context;
import android.view.View;

import com.tornerel.ads.core.api.ad.feedlist.Feed;
import com.tornerel.ads.core.api.ad.mixfull.MixFullAdActivity;
import com.tornerel.ads.core.api.ad.nativead.layout.INativeAdLayoutPolicy;
import com.tornerel.ads.core.api.ad.nativead.layout.MultiStyleNativeAdLayout;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.ad.nativead.layout.UnityNativeAdLayout;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.api.utils.ViewUtil;
import com.tornerel.ads.core.custom.CustomBanner;
import com.tornerel.ads.core.custom.CustomFeedList;
import com.tornerel.ads.core.custom.CustomInterstitial;
import com.tornerel.ads.core.custom.CustomNative;
import com.tornerel.ads.core.internal.adapter.AdAdapter;
import com.tornerel.ads.core.internal.adapter.BannerAd;
import com.tornerel.ads.core.internal.adapter.FeedAd;
import com.tornerel.ads.core.internal.adapter.InterstitialBase;
import com.tornerel.ads.core.internal.adapter.NativeBase;
import com.tornerel.ads.core.internal.adconfig.AdType;
import com.tornerel.ads.core.internal.adconfig.LineItem;

import java.util.List;

public class MixFullLoader extends AdLoader2<AdAdapter> {
    /**
     * After any setter call at most one of these three layout fields is non-null; passing null to
     * a setter leaves all three null.
     */
    private NativeAdLayout nativeAdLayout;
    private INativeAdLayoutPolicy nativeAdLayoutPolicy;
    private MultiStyleNativeAdLayout multiStyleNativeAdLayout;

    public MixFullLoader(Context context) {
        super(context);
        this.tag = AdType.MixFullScreen.getLabel();
    }

    /**
     * Clears the other two layout kinds and logs each one that was set, so whichever setter runs
     * last wins.
     */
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
        // Each custom type is checked in turn, banner first; a class matching several types is
        // configured only by the first branch it hits.
        boolean isBanner = ad instanceof CustomBanner;
        if (isBanner || ad instanceof CustomNative || ad instanceof CustomInterstitial || ad instanceof CustomFeedList) {
            if (isBanner) {
                CustomBanner customBanner = (CustomBanner) ad;
                customBanner.setNetworkConfigs(networkConfigs);
            } else if (ad instanceof CustomNative) {
                CustomNative customNative = (CustomNative) ad;
                // Each overload gets its own field; because the setters keep at most one of them
                // non-null, the other two calls receive null.
                customNative.setNativeAdLayout(nativeAdLayout);
                customNative.setNativeAdLayout(nativeAdLayoutPolicy);
                customNative.setNativeAdLayout(multiStyleNativeAdLayout);
                customNative.setNetworkConfigs(networkConfigs);
            } else if (ad instanceof CustomInterstitial) {
                CustomInterstitial customInterstitial = (CustomInterstitial) ad;
                customInterstitial.setNetworkConfigs(networkConfigs);
            } else {
                CustomFeedList customFeedList = (CustomFeedList) ad;
                // The feed list is limited to one feed, matching showMixFull, which only uses the
                // first.
                customFeedList.setCount(1);
                customFeedList.setNativeAdLayout(nativeAdLayout);
                customFeedList.setNativeAdLayout(nativeAdLayoutPolicy);
                customFeedList.setNativeAdLayout(multiStyleNativeAdLayout);
                customFeedList.setNetworkConfigs(networkConfigs);
            }
            return ad;
        } else if (ad != null) {
            LogUtil.e(tag, "LineItem AdType Is Not Banner, Native, FeedList, Interstitial, Check Your LineItem Config On Web");
        }
        return null;
    }

    /**
     * Returns the current ad untyped; callers must check its adapter kind themselves.
     */
    public Object getAd() {
        return getCurrentAd();
    }

    /**
     * Interstitials are shown directly; native, feed and banner views are shown full screen
     * in MixFullAdActivity, which reloads the line item when closed.
     */
    public void showMixFull(final boolean showCloseBtnImmediately) {
        // getCurrentAd is read inside the runnable, so the ad shown is the one current when the
        // runnable runs, not when showMixFull was called.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AdAdapter ad = getCurrentAd();
                if (ad != null) {
                    if (ad instanceof InterstitialBase) {
                        ((InterstitialBase) ad).innerShow();
                    } else if (ad instanceof NativeBase || ad instanceof FeedAd) {
                        View adView = null;
                        if (ad instanceof NativeBase) {
                            adView = ((NativeBase) ad).innerGetAdView();
                        } else {
                            FeedAd feedAd = (FeedAd) ad;
                            // Only the first feed's view is taken; a null or empty list, or a null
                            // first feed, leaves adView null.
                            List<Feed> feeds = feedAd.innerGetFeedList();
                            if (feeds != null && !feeds.isEmpty()) {
                                Feed feed = feeds.get(0);
                                if (feed != null) {
                                    adView = feed.getView();
                                }
                            }
                        }
                        // An Android view can have only one parent, so it is detached from
                        // wherever it was shown before the activity adds it.
                        ViewUtil.removeFromParent(adView);
                        // Captured as final for the close listener, which casts it to LineItem to
                        // log its description and to reload by its med id.
                        final ILineItem readyLineItem = ad.getReadyLineItem();
                        MixFullAdActivity.showNative(context, adView, readyLineItem, showCloseBtnImmediately, new MixFullAdActivity.MixFullAdCloseListener() {
                            @Override
                            public void onClose() {
                                LogUtil.d(tag, "onAdClosed, LineItem: " + ((LineItem) readyLineItem).getDescription());
                                // The qualified super call runs AdLoader2.loadAd and skips this
                                // class's override, which would return early for banner, native
                                // and feed-list line items.
                                MixFullLoader.super.loadAd(((LineItem) readyLineItem).getMedId());
                            }
                        });
                    } else if (ad instanceof BannerAd) {
                        // A banner's view comes straight from getAdView, with no layout applied.
                        View adView = ((BannerAd) ad).getAdView();
                        ViewUtil.removeFromParent(adView);
                        final ILineItem readyLineItem = ad.getReadyLineItem();
                        MixFullAdActivity.showBanner(context, adView, ad.getReadyLineItem(), showCloseBtnImmediately, new MixFullAdActivity.MixFullAdCloseListener() {
                            @Override
                            public void onClose() {
                                LogUtil.d(tag, "onAdClosed, LineItem: " + ((LineItem) readyLineItem).getDescription());
                                MixFullLoader.super.loadAd(((LineItem) readyLineItem).getMedId());
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void loadAd(String medId) {
        // Returns early only when the line item is found and its type is Banner, Native or
        // FeedList; an unknown med id or any other type goes to the base loader. Example: a Native
        // med id does nothing here, while an Interstitial one loads.
        LineItem lineItem = LineItemManager.getLineItem(medId);
        if (lineItem != null && (lineItem.getAdType() == AdType.Banner ||
                lineItem.getAdType() == AdType.Native ||
                lineItem.getAdType() == AdType.FeedList)) {
            return;
        }
        super.loadAd(medId);
    }

    //////////////////unity方法///////////////

    /**
     * @unity load方法
     */
    public void loadUnityAd() {
        LogUtil.d(this.tag, "loadAdUnity");
        // Loads through the base load() with no med id, unlike loadAd.
        load();
    }

    /**
     * @unity
     */
    public void setUnityNativeAdLayout(UnityNativeAdLayout nativeAdLayout) {
        // Null is ignored, leaving the current layout in place; as with setNativeAdLayout, the
        // policy and multi-style layouts are cleared.
        if (nativeAdLayout != null) {
            LogUtil.d(tag, "setUnityNativeAdLayout: " + nativeAdLayout);
            // The Unity layout is converted with the loader's own context before being applied.
            setNativeAdLayout(nativeAdLayout.toNativeAdLayout(context));
        }
    }
}
