// A stand-in for MoPub's MoPubNative, used by nativead/MoPubNative, nativead/MoPubNative_Old and
// feedlist/MoPubFeedList, not the vendor SDK.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A native ad request for one ad unit id u; the result is posted to the main looper. Empty u fails
 * with INVALID_REQUEST_URL, u starting with "nofill" with NETWORK_NO_FILL. Otherwise the ad is a
 * VideoNativeAd if u contains "video" (any case), else a StaticNativeAd, with the requested assets
 * (all for makeRequest()); it needs a registered renderer for its kind, the latest registered one
 * winning, else the request fails with NATIVE_ADAPTER_CONFIGURATION_ERROR. After destroy() no
 * result is delivered.
 */
public class MoPubNative {
    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final String mAdUnitId;
    private final List<MoPubAdRenderer> mRenderers = new ArrayList<>();
    private volatile MoPubNativeNetworkListener mListener;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        mAdUnitId = adUnitId;
        mListener = listener;
    }

    public void registerAdRenderer(MoPubAdRenderer renderer) {
        mRenderers.add(renderer);
    }

    public void makeRequest() {
        request(EnumSet.allOf(RequestParameters.NativeAdAsset.class));
    }

    public void makeRequest(RequestParameters requestParameters) {
        request(requestParameters.getDesiredAssets());
    }

    public void destroy() {
        mListener = null;
        mRenderers.clear();
    }

    private void request(final Set<RequestParameters.NativeAdAsset> assets) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MoPubNativeNetworkListener l = mListener;
                if (l == null) {
                    return;
                }
                if (TextUtils.isEmpty(mAdUnitId)) {
                    l.onNativeFail(NativeErrorCode.INVALID_REQUEST_URL);
                    return;
                }
                if (mAdUnitId.startsWith("nofill")) {
                    l.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
                    return;
                }
                BaseNativeAd ad = mAdUnitId.toLowerCase(Locale.ROOT).contains("video")
                        ? new VideoNativeAd(mAdUnitId, assets)
                        : new StaticNativeAd(mAdUnitId, assets);
                for (int i = mRenderers.size() - 1; i >= 0; i--) {
                    if (mRenderers.get(i).supports(ad)) {
                        l.onNativeLoad(new NativeAd(ad, mRenderers.get(i)));
                        return;
                    }
                }
                l.onNativeFail(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
            }
        });
    }
}
