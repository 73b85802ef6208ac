// Stand-in for Google Mobile Ads' AdListener, used by mediation/interstitial/BaseGoogleInterstitial,
// mediation/nativead/BaseGoogleNative and mediation/splash/AdMobSplash; not the vendor SDK.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdImpression() {
    }

    public void onAdClicked() {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
