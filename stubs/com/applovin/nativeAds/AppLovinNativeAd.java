// A stand-in for AppLovin's AppLovinNativeAd, used by nativead/AppLovinNative, not the vendor SDK.
package com.applovin.nativeAds;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.sdk.AppLovinPostbackListener;

/**
 * A native ad whose content comes from the SDK key k: title "Title k", caption "Caption k",
 * description "Description k", call to action "Install k", icon url
 * "http://127.0.0.1/applovin/k/icon.png", star rating 3.0 + floorMod(k.hashCode(), 21) / 10
 * (3.0 to 5.0). Impressions post to ".../k/impression" and clicks open ".../k/click".
 */
public class AppLovinNativeAd {
    private static final String TAG = "AppLovinNativeAd";

    private final String mSdkKey;
    private final String mBaseUrl;
    private int mImpressionCount;

    /**
     * Made by the native ad service for the SDK key it loads with.
     */
    public AppLovinNativeAd(String sdkKey) {
        mSdkKey = sdkKey;
        mBaseUrl = "http://127.0.0.1/applovin/" + sdkKey + "/";
    }

    public String getTitle() {
        return "Title " + mSdkKey;
    }

    public String getCaptionText() {
        return "Caption " + mSdkKey;
    }

    public String getDescriptionText() {
        return "Description " + mSdkKey;
    }

    public String getCtaText() {
        return "Install " + mSdkKey;
    }

    public String getIconUrl() {
        return mBaseUrl + "icon.png";
    }

    public double getStarRating() {
        return 3.0 + Math.floorMod(mSdkKey.hashCode(), 21) / 10.0;
    }

    /**
     * Records the impression (counted and logged) and reports the postback url as sent.
     */
    public void trackImpression(AppLovinPostbackListener listener) {
        String url = mBaseUrl + "impression";
        mImpressionCount++;
        Log.d(TAG, "trackImpression #" + mImpressionCount + " " + url);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onPostbackSuccess(url));
        }
    }

    /**
     * Opens the click url in a new task through the given context.
     */
    public void launchClickTarget(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mBaseUrl + "click"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "no activity for " + intent.getData());
        }
    }
}
