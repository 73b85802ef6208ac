// Stand-in for Google Mobile Ads' UnifiedNativeAd, used by mediation/nativead/BaseGoogleNative;
// not the vendor SDK.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.VideoController;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Every asset comes from the ad unit id: texts are "Headline " + id, "Body " + id, and so on;
 * star rating is 1 + (id length % 5); icon and image carry a color drawable derived from the id's
 * hash and a Uri "http://127.0.0.1/google/<id>/icon|image", except that the image has neither
 * when the id contains "noimage"; it has video content when the id contains "video" (any case).
 * Instances are made by AdLoader (as an anonymous subclass, since the constructor is protected). UnifiedNativeAdView.setNativeAd reports the impression once;
 * a click on a registered asset view reports onAdClicked, onAdOpened, onAdLeftApplication.
 */
public abstract class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }

    private final String mAdUnitId;
    private final AdListener mAdListener;
    private boolean mImpressionRecorded;
    private boolean mDestroyed;

    protected UnifiedNativeAd(String adUnitId, AdListener adListener) {
        mAdUnitId = adUnitId;
        mAdListener = adListener;
    }

    public String getHeadline() {
        return "Headline " + mAdUnitId;
    }

    public String getBody() {
        return "Body " + mAdUnitId;
    }

    public String getAdvertiser() {
        return "Advertiser " + mAdUnitId;
    }

    public String getCallToAction() {
        return "Call To Action " + mAdUnitId;
    }

    public String getPrice() {
        return "Price " + mAdUnitId;
    }

    public String getStore() {
        return "Store " + mAdUnitId;
    }

    public Double getStarRating() {
        return 1.0 + mAdUnitId.length() % 5;
    }

    public NativeAd.Image getIcon() {
        return image("icon");
    }

    public List<NativeAd.Image> getImages() {
        return Collections.singletonList(image("image"));
    }

    public VideoController getVideoController() {
        final boolean hasVideo = mAdUnitId.toLowerCase(Locale.ROOT).contains("video");
        return new VideoController() {
            @Override
            public boolean hasVideoContent() {
                return hasVideo;
            }
        };
    }

    public void destroy() {
        mDestroyed = true;
    }

    private NativeAd.Image image(final String kind) {
        final boolean empty = kind.equals("image") && mAdUnitId.contains("noimage");
        final int color = 0xFF000000 | ((mAdUnitId + "/" + kind).hashCode() & 0xFFFFFF);
        final Uri uri = new Uri.Builder().scheme("http").authority("127.0.0.1").appendPath("google")
                .appendPath(mAdUnitId).appendPath(kind).build();
        return new NativeAd.Image() {
            @Override
            public Drawable getDrawable() {
                return empty ? null : new ColorDrawable(color);
            }

            @Override
            public Uri getUri() {
                return empty ? null : uri;
            }
        };
    }

    /** Called by UnifiedNativeAdView.setNativeAd; an ad reports one impression at most. */
    void recordImpression() {
        if (mDestroyed || mImpressionRecorded) {
            return;
        }
        mImpressionRecorded = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null && !mDestroyed) {
                    mAdListener.onAdImpression();
                }
            }
        });
    }

    /** Called by UnifiedNativeAdView when a registered asset view is clicked. */
    void recordClick() {
        if (mDestroyed) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null && !mDestroyed) {
                    mAdListener.onAdClicked();
                    mAdListener.onAdOpened();
                    mAdListener.onAdLeftApplication();
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
