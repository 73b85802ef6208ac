// A stand-in for MoPub's NativeAd, used by helper/MoPubHelper, nativead/MoPubNative,
// nativead/MoPubNative_Old and feedlist/MoPubFeedList, not the vendor SDK.
package com.mopub.nativeads;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A loaded ad with the renderer chosen for it. prepare(view) posts onImpression(view) the first
 * time it is called for this ad, and makes a click on that view post onClick(view). Events go to
 * the listener set when they run; after destroy() they go nowhere.
 */
public class NativeAd {
    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    private final BaseNativeAd mBaseNativeAd;
    private final MoPubAdRenderer mRenderer;
    private volatile MoPubNativeEventListener mListener;
    private boolean mImpressed;

    NativeAd(BaseNativeAd baseNativeAd, MoPubAdRenderer renderer) {
        mBaseNativeAd = baseNativeAd;
        mRenderer = renderer;
    }

    public BaseNativeAd getBaseNativeAd() {
        return mBaseNativeAd;
    }

    MoPubAdRenderer getRenderer() {
        return mRenderer;
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        mListener = listener;
    }

    public void prepare(final View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        MoPubNativeEventListener l = mListener;
                        if (l != null) {
                            l.onClick(v);
                        }
                    }
                });
            }
        });
        if (mImpressed) {
            return;
        }
        mImpressed = true;
        post(new Runnable() {
            @Override
            public void run() {
                MoPubNativeEventListener l = mListener;
                if (l != null) {
                    l.onImpression(view);
                }
            }
        });
    }

    public void destroy() {
        mListener = null;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
