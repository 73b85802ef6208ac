// Stand-in for Google Mobile Ads' AdLoader, used by mediation/nativead/{BaseGoogleNative,
// AdMobNative,AdxNative}; not the vendor SDK.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Load: a null/empty ad unit id or a null request answers AdListener.onAdFailedToLoad with
 * ERROR_CODE_INVALID_REQUEST; anything else answers onUnifiedNativeAdLoaded with a new ad whose
 * assets come from the ad unit id (see UnifiedNativeAd).
 */
public class AdLoader {
    /**
     * Each load is posted to the main looper and answered from the ad unit id alone, with no
     * network request as the real AdLoader makes. Options passed to withNativeAdOptions are stored
     * but never read, whereas the real SDK applies them to the ad it loads.
     */
    private final String mAdUnitId;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener mNativeListener;
    private final AdListener mAdListener;

    private AdLoader(Builder builder) {
        mAdUnitId = builder.mAdUnitId;
        mNativeListener = builder.mNativeListener;
        mAdListener = builder.mAdListener;
    }

    public void loadAd(AdRequest request) {
        load(request != null);
    }

    public void loadAd(PublisherAdRequest request) {
        load(request != null);
    }

    private void load(final boolean hasRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mAdUnitId) || !hasRequest) {
                    if (mAdListener != null) {
                        mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    }
                } else if (mNativeListener != null) {
                    mNativeListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd(mAdUnitId, mAdListener) {
                    });
                }
            }
        });
    }

    public static class Builder {
        private final Context mContext;
        private final String mAdUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener mNativeListener;
        private NativeAdOptions mNativeAdOptions;
        private AdListener mAdListener;

        public Builder(Context context, String adUnitId) {
            mContext = context;
            mAdUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            mNativeListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            mNativeAdOptions = options;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            mAdListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
