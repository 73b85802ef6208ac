// A stand-in for AppLovin's AppLovinInterstitialAdDialog, used by
// interstitial/AppLovinInterstitial, not the vendor SDK.
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

/**
 * Shows a loaded ad: posted to the main looper, the display listener gets adDisplayed, the
 * playback listener videoPlaybackBegan and videoPlaybackEnded(ad, 100, true), then the display
 * listener adHidden. No user, so no click. A null ad shows nothing.
 */
public class AppLovinInterstitialAdDialog {
    private static final String TAG = "AppLovinInterstitialAd";

    private AppLovinAdDisplayListener mDisplayListener;
    private AppLovinAdClickListener mClickListener;
    private AppLovinAdVideoPlaybackListener mPlaybackListener;

    AppLovinInterstitialAdDialog() {
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        mDisplayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        mClickListener = listener;
    }

    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
        mPlaybackListener = listener;
    }

    public void showAndRender(AppLovinAd ad) {
        if (ad == null) {
            Log.d(TAG, "showAndRender without an ad");
            return;
        }
        Log.d(TAG, "showAndRender " + ad);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mDisplayListener != null) {
                mDisplayListener.adDisplayed(ad);
            }
            if (mPlaybackListener != null) {
                mPlaybackListener.videoPlaybackBegan(ad);
                mPlaybackListener.videoPlaybackEnded(ad, 100d, true);
            }
            if (mDisplayListener != null) {
                mDisplayListener.adHidden(ad);
            }
        });
    }
}
