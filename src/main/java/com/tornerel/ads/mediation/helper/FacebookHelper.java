/*
 * Turns a placement's string map into Audience Network settings, runs one-time SDK setup, and
 * converts a loaded ad into either live views or plain tracking fields. Each getter logs the value
 * it reads and returns it unchanged, or null when the key is absent. The one exception is the
 * native mode, which is parsed to an int. fillNativeAdLayout and fillAdContentInfo read the same
 * ad getters, and getAdError converts SDK failures into the core error type. The only shared state
 * is the init flag, which is read and written under the class lock.
 */
package com.tornerel.ads.mediation.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.tracker.contentinfo.AdContentInfo;
import com.tornerel.ads.core.api.utils.LogUtil;

import java.util.List;
import java.util.Map;

/**
 * Static helpers that read Audience Network settings from a placement's extra map, bind a native
 * ad into a TorneRel layout and map SDK errors to TorneRel AdError values.
 */
public class FacebookHelper {
    private static final String TAG = "FacebookHelper";
    private static final String KEY_PLACEMENT_ID = "placement_id";
    private static final String KEY_NATIVE_MODE = "native_mode";

    // Just for HeaderBidding.
    private static final String KEY_APP_ID = "header_bidding." + "app_id";
    private static final String KEY_PLATFORM_ID = "header_bidding." + "platform_id";
    /**
     * Set only after initialize returns, and touched only inside the synchronized init, so
     * concurrent first calls initialize once for the lifetime of the class.
     */
    private static boolean mHasInit = false;

    public static String getPlacementId(Map<String, String> extra) {
        String placementId = extra.get(KEY_PLACEMENT_ID);
        LogUtil.d(TAG, KEY_PLACEMENT_ID + ": " + placementId);
        return placementId;
    }

    /**
     * Returns FacebookNativeMode.NATIVE (0) when the key is missing, empty or only whitespace.
     * Otherwise the trimmed text is parsed, e.g. " 1 " gives 1 (NATIVE_BANNER). Non-numeric text
     * throws NumberFormatException to the caller, and numbers other than 0 and 1 are returned as
     * they are.
     */
    public static int getNativeMode(Map<String, String> extra) {
        String nativeModeStr = extra.get(KEY_NATIVE_MODE);
        // Turning null into an empty string lets the single trim and isEmpty test below cover both
        // absent and blank values.
        if (nativeModeStr == null) {
            nativeModeStr = "";
        }
        nativeModeStr = nativeModeStr.trim();
        int nativeMode = FacebookNativeMode.NATIVE;
        if (!TextUtils.isEmpty(nativeModeStr)) {
            nativeMode = Integer.parseInt(nativeModeStr);
        }

        LogUtil.d(TAG, KEY_NATIVE_MODE + ": " + nativeMode);
        return nativeMode;
    }

    // Header Bidding Param.
    public static String getAppId(Map<String, String> extra) {
        String appId = extra.get(KEY_APP_ID);
        LogUtil.d(TAG, KEY_APP_ID + ": " + appId);
        return appId;
    }

    // Header Bidding Param.
    public static String getPlatformId(Map<String, String> extra) {
        String platformId = extra.get(KEY_PLATFORM_ID);
        LogUtil.d(TAG, KEY_PLATFORM_ID + ": " + platformId);
        return platformId;
    }

    /**
     * Later calls return without touching the SDK, even when they pass a different Context,
     * because the flag is checked and set under the class lock.
     */
    public synchronized static void init(Context context) {
        if (!mHasInit) {
            AudienceNetworkAds.initialize(context);
            AudienceNetworkAds.isInAdsProcess(context);
            mHasInit = true;
        }
    }

    /**
     * Wraps the TorneRel root layout in an Audience Network NativeAdLayout and returns that
     * wrapper, so the caller must attach the returned view rather than the original root.
     */
    public static NativeAdLayout fillNativeAdLayout(
        com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout adLayout,
        NativeAd nativeAd) {

        Context context = adLayout.getRootLayout().getContext();
        // The wrapper uses the root's own Context and takes the root as its child. The root
        // therefore must not already have a parent, or addView throws.
        NativeAdLayout fbAdLayout = new NativeAdLayout(context);
        fbAdLayout.addView(adLayout.getRootLayout());

        adLayout.setTitle(nativeAd.getAdHeadline());
        adLayout.setBody(nativeAd.getAdBodyText());
        adLayout.setAdvertiser(nativeAd.getSponsoredTranslation());
        adLayout.setCallToAction(nativeAd.getAdCallToAction());

        // The icon and media views stay null when the layout has no slot for them, and
        // registerViewForInteraction below then receives those nulls.
        MediaView iconView = null;
        if (adLayout.hasIconLayout()) {
            iconView = new MediaView(context);
            adLayout.setIconView(iconView);
        }

        MediaView mediaView = null;
        if (adLayout.hasMediaViewLayout()) {
            mediaView = getMediaView(context);
            adLayout.setMediaView(mediaView);
        }

        if (adLayout.hasAdChoicesLayout()) {
            // The options view is bound to the wrapper created above, not to the inner root.
            AdOptionsView adOptionsView = new AdOptionsView(context, nativeAd, fbAdLayout);
            adLayout.setAdChoicesView(adOptionsView);
        }

        // Rating is optional; when the ad has none, the layout's rating setter is not called.
        NativeAdBase.Rating rating = nativeAd.getAdStarRating();
        if (rating != null) {
            adLayout.setRating(rating.getValue());
        }

        adLayout.setStore(nativeAd.getAdSocialContext());

        // Registration comes after the icon and media views are created and placed, because these
        // same instances are passed in. The inner root, not the wrapper, is the view that gets
        // registered.
        List<View> clickViewList = adLayout.getInteractiveViewList();
        nativeAd.registerViewForInteraction(
            adLayout.getRootLayout(),
            mediaView,
            iconView,
            clickViewList
        );

        return fbAdLayout;
    }

    /**
     * Builds the media view with a listener that only logs playback and fullscreen events; nothing
     * is reported back to callers.
     */
    private static MediaView getMediaView(Context context) {
        MediaView mediaView = new MediaView(context);
        mediaView.setListener(new MediaViewListener() {
            @Override
            public void onPlay(MediaView view) {
                LogUtil.d(TAG, "onPlay");
            }

            @Override
            public void onVolumeChange(MediaView view, float volume) {
                LogUtil.d(TAG, "onVolumeChange, v is " + volume);
            }

            @Override
            public void onPause(MediaView view) {
                LogUtil.d(TAG, "pause");
            }

            @Override
            public void onComplete(MediaView view) {
                LogUtil.d(TAG, "onComplete");
            }

            @Override
            public void onEnterFullscreen(MediaView view) {
                LogUtil.d(TAG, "onEnterFullscreen");
            }

            @Override
            public void onExitFullscreen(MediaView view) {
                LogUtil.d(TAG, "onExitFullscreen");
            }

            @Override
            public void onFullscreenBackground(MediaView view) {
                LogUtil.d(TAG, "onFullscreenBackground");
            }

            @Override
            public void onFullscreenForeground(MediaView view) {
                LogUtil.d(TAG, "onFullscreenForeground");
            }
        });
        return mediaView;
    }

    /**
     * Copies the same fields as fillNativeAdLayout into a tracking record, with two differences.
     * The advertiser comes from getAdvertiserName rather than the sponsored label, and the rating
     * is stored as text, e.g. 4.5 becomes "4.5".
     */
    public static void fillAdContentInfo(AdContentInfo target, NativeAdBase nativeAd) {
        target.setTitle(nativeAd.getAdHeadline());
        target.setBody(nativeAd.getAdBodyText());
        target.setAdvertiser(nativeAd.getAdvertiserName());
        target.setCallToAction(nativeAd.getAdCallToAction());
        target.setContentType(getContentType(nativeAd));

        NativeAdBase.Rating rating = nativeAd.getAdStarRating();
        if (rating != null) {
            target.setRating(String.valueOf(rating.getValue()));
        }
        target.setStore(nativeAd.getAdSocialContext());
    }

    /**
     * Only a full NativeAd has a creative type, so any other NativeAdBase subtype yields UNKNOWN.
     * VIDEO maps to VIDEO, IMAGE and CAROUSEL both map to LARGE_IMAGE, and anything else maps to
     * UNKNOWN.
     */
    private static AdContentInfo.ContentType getContentType(NativeAdBase nativeAd) {
        if (nativeAd instanceof NativeAd) {
            NativeAd.AdCreativeType creativeType = ((NativeAd) nativeAd).getAdCreativeType();
            switch (creativeType) {
                case VIDEO:
                    return AdContentInfo.ContentType.VIDEO;
                case IMAGE:
                case CAROUSEL:
                    return AdContentInfo.ContentType.LARGE_IMAGE;
                default:
                    return AdContentInfo.ContentType.UNKNOWN;
            }
        }

        return AdContentInfo.ContentType.UNKNOWN;
    }

    /**
     * Known codes go to a TorneRel category and any other code falls back to INTERNAL_ERROR; the
     * original code and message are always appended so they are not lost.
     */
    public static AdError getAdError(com.facebook.ads.AdError error) {
        AdError adError;
        if (error != null) {
            switch (error.getErrorCode()) {
                // For example, code 1001 becomes NO_FILL with 1001 and its message appended. Code
                // 2002 and the other listed internal codes give the same result as the default
                // branch.
                case 1000:
                    adError = AdError.NETWORK_ERROR();
                    break;
                case 1001:
                    adError = AdError.NO_FILL();
                    break;
                case 2002:
                case 2100:
                case 3001:
                case 6003:
                    adError = AdError.INTERNAL_ERROR();
                    break;
                case 1002:
                case 1203:
                case 2000:
                case 2001:
                    adError = AdError.INVALID_REQUEST();
                    break;
                default:
                    adError = AdError.INTERNAL_ERROR();
                    break;
            }
            adError.appendError(error.getErrorCode(), error.getErrorMessage());
        } else {
            // A null error has no code to append, so only a fixed text note is added.
            adError = AdError.INTERNAL_ERROR();
            adError.appendError("Facebook AdError Is Null");
        }
        return adError;
    }
}
