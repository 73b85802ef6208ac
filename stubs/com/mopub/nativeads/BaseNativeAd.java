// A stand-in for MoPub's BaseNativeAd, used by helper/MoPubHelper, not the vendor SDK.
package com.mopub.nativeads;

import com.mopub.nativeads.RequestParameters.NativeAdAsset;

import java.util.Set;

/**
 * Assets of a loaded native ad, made from its ad unit id u: "Title u", "Text u", "Install u",
 * main image "http://127.0.0.1/img/u.png", icon "http://127.0.0.1/icon/u.png". An asset that was
 * not requested is null. There is no privacy icon URL (null); the privacy click-through URL is
 * "http://127.0.0.1/privacy/u". Nothing is fetched.
 */
public abstract class BaseNativeAd {
    private final String mTitle;
    private final String mText;
    private final String mCallToAction;
    private final String mMainImageUrl;
    private final String mIconImageUrl;
    private final String mPrivacyClickThroughUrl;

    BaseNativeAd(String adUnitId, Set<NativeAdAsset> assets) {
        mTitle = assets.contains(NativeAdAsset.TITLE) ? "Title " + adUnitId : null;
        mText = assets.contains(NativeAdAsset.TEXT) ? "Text " + adUnitId : null;
        mCallToAction = assets.contains(NativeAdAsset.CALL_TO_ACTION_TEXT) ? "Install " + adUnitId : null;
        mMainImageUrl = assets.contains(NativeAdAsset.MAIN_IMAGE)
                ? "http://127.0.0.1/img/" + adUnitId + ".png" : null;
        mIconImageUrl = assets.contains(NativeAdAsset.ICON_IMAGE)
                ? "http://127.0.0.1/icon/" + adUnitId + ".png" : null;
        mPrivacyClickThroughUrl = "http://127.0.0.1/privacy/" + adUnitId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getText() {
        return mText;
    }

    public String getCallToAction() {
        return mCallToAction;
    }

    public String getMainImageUrl() {
        return mMainImageUrl;
    }

    public String getIconImageUrl() {
        return mIconImageUrl;
    }

    public String getPrivacyInformationIconImageUrl() {
        return null;
    }

    public String getPrivacyInformationIconClickThroughUrl() {
        return mPrivacyClickThroughUrl;
    }
}
