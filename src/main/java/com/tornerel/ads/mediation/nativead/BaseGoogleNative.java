/*
 * Shared base for the Google native ads: it builds one AdLoader per instance, and each subclass
 * only chooses the ad request passed to mAdLoader.loadAd. The loader's unified-ad callback keeps
 * the newest ad in mUnifiedNativeAd and moves the ad it replaces to mLastAd. A separate AdListener
 * maps Google's impression, open, close and failure events onto the host listener. getFeedType and
 * getAdView read mUnifiedNativeAd, so they need a completed load; getAdView binds the ad to a
 * fresh UnifiedNativeAdView and only then destroys mLastAd, and destroy releases both ads.
 */
package com.tornerel.ads.mediation.nativead;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.tornerel.ads.core.api.ad.feedlist.FeedType;
import com.tornerel.ads.core.api.ad.nativead.layout.InteractiveArea;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.api.utils.ScreenUtil;
import com.tornerel.ads.core.api.utils.ViewUtil;
import com.tornerel.ads.core.custom.CustomNative;
import com.tornerel.ads.mediation.helper.GoogleAdHelper;

import java.util.List;

abstract class BaseGoogleNative extends CustomNative {
    private Context mContext;
    /**
     * The ad currently shown or about to be shown; it is replaced on every successful load.
     */
    private UnifiedNativeAd mUnifiedNativeAd;
    /**
     * The ad displaced by the latest load; it stays alive until the new one has been bound in
     * getAdView, or until destroy.
     */
    private UnifiedNativeAd mLastAd;
    /**
     * Package-private so subclasses can start loads on it; it is built at the end of the
     * constructor.
     */
    AdLoader mAdLoader;
    private AdListener mAdListener;

    BaseGoogleNative(Context context, ILineItem lineItem) {
        super(context, lineItem);
        this.mContext = context;

        // Both the helper's initialisation and the ad unit id come from the line item's server
        // extras.
        GoogleAdHelper.init(context, lineItem.getServerExtras());

        // Video assets start muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        AdLoader.Builder builder = new AdLoader.Builder(mContext,
                GoogleAdHelper.getAdUnitId(lineItem.getServerExtras()));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                if (unifiedNativeAd != null) {
                    // The outgoing ad is not destroyed here because it may still be attached to a
                    // view; getAdView destroys it after binding the new one.
                    mLastAd = mUnifiedNativeAd;
                    mUnifiedNativeAd = unifiedNativeAd;
                    LogUtil.i(TAG, "on UnifiedAd Loaded");
                    getAdListener().onAdLoaded();
                } else {
                    // A null ad is reported as no fill.
                    AdError adError = AdError.NO_FILL().appendError("onUnifiedNativeAdLoaded But ad is Null");
                    getAdListener().onAdFailedToLoad(adError);
                }
            }
        });

        // Load success is signalled by the unified-ad callback above, so Google's onAdLoaded is
        // ignored here; clicks reach the host through onAdOpened rather than onAdClicked, and
        // impressions reach it through onAdImpression.
        mAdListener = new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClicked() {
            }

            public void onAdImpression() {
                getAdListener().onAdShown();
            }

            @Override
            public void onAdOpened() {
                getAdListener().onAdClicked();
            }

            @Override
            public void onAdLeftApplication() {
                LogUtil.d(TAG, "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                getAdListener().onAdClosed();
            }

            public void onAdFailedToLoad(int errorCode) {
                // Google's integer error code is translated into the host's AdError by
                // GoogleAdHelper.
                AdError adError = GoogleAdHelper.getAdError(errorCode);
                getAdListener().onAdFailedToLoad(adError);
            }
        };

        mAdLoader = builder.withNativeAdOptions(adOptions)
                .withAdListener(mAdListener)
                .build();
    }

    @Override
    protected FeedType getFeedType() {
        // Returns VIDEO when the loaded ad carries video content, and LARGE_IMAGE otherwise,
        // including when there is no video controller.
        VideoController videoController = mUnifiedNativeAd.getVideoController();
        return videoController != null && videoController.hasVideoContent() ? FeedType.VIDEO : FeedType.LARGE_IMAGE;
    }

    @Override
    protected View getAdView(NativeAdLayout customAdLayout) {
        customAdLayout.setTitle(mUnifiedNativeAd.getHeadline());
        customAdLayout.setBody(mUnifiedNativeAd.getBody());
        customAdLayout.setAdvertiser(mUnifiedNativeAd.getAdvertiser());
        customAdLayout.setCallToAction(mUnifiedNativeAd.getCallToAction());


        // A ready drawable is preferred over the icon URI; with neither, the icon is left unset.
        NativeAd.Image iconImage = mUnifiedNativeAd.getIcon();
        if (iconImage != null) {
            if (iconImage.getDrawable() != null) {
                customAdLayout.setIcon(iconImage.getDrawable());
            } else if (iconImage.getUri() != null) {
                customAdLayout.setIcon(iconImage.getUri().toString());
            }
        }

        MediaView mediaView = null;
        // The MediaView is created only when the layout has a media slot and the ad has a usable
        // image or video; otherwise mediaView stays null and is not registered below.
        if (customAdLayout.hasMediaViewLayout() && hasMedia()) {
            mediaView = new MediaView(mContext);
            customAdLayout.setMediaView(mediaView);
        }

        // The layout always receives the plain "AD" label built by getAdChoicesView.
        customAdLayout.setAdChoicesView(getAdChoicesView());

        Double starRating = mUnifiedNativeAd.getStarRating();
        // A null rating leaves the rating view untouched.
        if (starRating != null) {
            customAdLayout.setRating(starRating);
        }

        customAdLayout.setPrice(mUnifiedNativeAd.getPrice());
        customAdLayout.setStore(mUnifiedNativeAd.getStore());


        UnifiedNativeAdView adView = new UnifiedNativeAdView(mContext);
        // The root layout is detached from any previous parent first, because Android rejects
        // adding a view that already has one, as happens when the same layout is reused.
        ViewUtil.removeFromParent(customAdLayout.getRootLayout());
        adView.addView(customAdLayout.getRootLayout());

        // Each asset view is registered with the Google view only when the interactive area lists
        // it, so views outside the area are displayed but not registered as ad assets.
        InteractiveArea interactiveArea = customAdLayout.getInteractiveArea();
        if (interactiveArea.hasTitle()) {
            adView.setHeadlineView(customAdLayout.getTitle());
        }
        if (interactiveArea.hasBody()) {
            adView.setBodyView(customAdLayout.getBody());
        }
        if (interactiveArea.hasAdvertiser()) {
            adView.setAdvertiserView(customAdLayout.getAdvertiser());
        }
        if (interactiveArea.hasCallToAction()) {
            adView.setCallToActionView(customAdLayout.getCallToAction());
        }
        if (interactiveArea.hasIconLayout()) {
            adView.setIconView(customAdLayout.getIconLayout());
        }
        if (mediaView != null) {
            adView.setMediaView(mediaView);
        }
        if (interactiveArea.hasStore()) {
            adView.setStoreView(customAdLayout.getStore());
        }
        if (interactiveArea.hasPrice()) {
            adView.setPriceView(customAdLayout.getPrice());
        }
        // Either a text rating view or a rating bar qualifies; in both cases the view is read
        // through getRatingView.
        if (interactiveArea.hasRatingTextView() || interactiveArea.hasRatingBar()) {
            adView.setStarRatingView(customAdLayout.getRatingView());
        }


        // The ad is attached only after all asset views are registered, so the Google view binds
        // to the complete set.
        adView.setNativeAd(mUnifiedNativeAd);

        // Only now, with the new ad bound, is the ad it replaced released.
        if (mLastAd != null) {
            mLastAd.destroy();
        }

        return adView;
    }

    /**
     * Reports whether the ad has anything for a MediaView to show: a usable first image, or
     * failing that, video content.
     */
    private boolean hasMedia() {
        List<NativeAd.Image> images = mUnifiedNativeAd.getImages();
        if (images != null && !images.isEmpty()) {
            NativeAd.Image image = images.get(0);
            // Only the first image is checked: it needs a drawable or a non-empty URI.
            if (image.getDrawable() != null
                    || (image.getUri() != null && !TextUtils.isEmpty(image.getUri().toString()))) {
                return true;
            }
        }
        // With no usable image, the ad counts as having media only if it carries video.
        VideoController videoController = mUnifiedNativeAd.getVideoController();
        return videoController != null && videoController.hasVideoContent();
    }

    private View getAdChoicesView() {
        TextView adChoicesView = new TextView(mContext);
        // Gives the label 6dp of horizontal and 2dp of vertical padding around 10dp text.
        adChoicesView.setPadding(
                ScreenUtil.dp2px(mContext, 6),
                ScreenUtil.dp2px(mContext, 2),
                ScreenUtil.dp2px(mContext, 6),
                ScreenUtil.dp2px(mContext, 2));
        adChoicesView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        adChoicesView.setTextColor(Color.parseColor("#03AECD"));
        adChoicesView.setText("AD");
        adChoicesView.setBackgroundColor(Color.parseColor("#EAEAEA"));
        return adChoicesView;
    }

    @Override
    protected void destroy() {
        // Destroys both the displaced and the current ad; either may be null if no load, or only
        // one load, has completed.
        if (mLastAd != null) {
            mLastAd.destroy();
        }
        if (mUnifiedNativeAd != null) {
            mUnifiedNativeAd.destroy();
        }
    }

}
