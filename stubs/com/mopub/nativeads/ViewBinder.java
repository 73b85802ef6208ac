// A stand-in for MoPub's ViewBinder, used by nativead/MoPubNative, nativead/MoPubNative_Old,
// nativead/MoPubStaticAdRender and feedlist/MoPubFeedList, not the vendor SDK.
package com.mopub.nativeads;

/** View ids for MoPubStaticNativeAdRenderer; an id left unset is 0 and binds nothing. */
public class ViewBinder {
    final int layoutId;
    final int titleId;
    final int textId;
    final int callToActionId;
    final int mainImageId;
    final int iconImageId;
    final int privacyInformationIconImageId;

    private ViewBinder(Builder b) {
        layoutId = b.mLayoutId;
        titleId = b.mTitleId;
        textId = b.mTextId;
        callToActionId = b.mCallToActionId;
        mainImageId = b.mMainImageId;
        iconImageId = b.mIconImageId;
        privacyInformationIconImageId = b.mPrivacyInformationIconImageId;
    }

    /**
     * Unlike MoPub's ViewBinder.Builder, this builder has no addExtra or addExtras, so only the
     * view ids set through these methods reach MoPubStaticNativeAdRenderer.
     */
    public static class Builder {
        private final int mLayoutId;
        private int mTitleId;
        private int mTextId;
        private int mCallToActionId;
        private int mMainImageId;
        private int mIconImageId;
        private int mPrivacyInformationIconImageId;

        public Builder(int layoutId) {
            mLayoutId = layoutId;
        }

        public Builder titleId(int id) {
            mTitleId = id;
            return this;
        }

        public Builder textId(int id) {
            mTextId = id;
            return this;
        }

        public Builder callToActionId(int id) {
            mCallToActionId = id;
            return this;
        }

        public Builder mainImageId(int id) {
            mMainImageId = id;
            return this;
        }

        public Builder iconImageId(int id) {
            mIconImageId = id;
            return this;
        }

        public Builder privacyInformationIconImageId(int id) {
            mPrivacyInformationIconImageId = id;
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }
}
