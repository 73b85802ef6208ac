// A stand-in for MoPub's MediaViewBinder, used by nativead/MoPubNative, nativead/MoPubNative_Old,
// nativead/MoPubVideoAdRender and feedlist/MoPubFeedList, not the vendor SDK.
package com.mopub.nativeads;

/** View ids for MoPubVideoNativeAdRenderer; an id left unset is 0 and binds nothing. */
public class MediaViewBinder {
    final int layoutId;
    final int mediaLayoutId;
    final int titleId;
    final int textId;
    final int callToActionId;
    final int iconImageId;
    final int privacyInformationIconImageId;

    private MediaViewBinder(Builder b) {
        layoutId = b.mLayoutId;
        mediaLayoutId = b.mMediaLayoutId;
        titleId = b.mTitleId;
        textId = b.mTextId;
        callToActionId = b.mCallToActionId;
        iconImageId = b.mIconImageId;
        privacyInformationIconImageId = b.mPrivacyInformationIconImageId;
    }

    /**
     * Unlike MoPub's MediaViewBinder.Builder, this builder has no addExtra or addExtras, so only
     * the view ids set through these methods reach the renderer.
     */
    public static class Builder {
        private final int mLayoutId;
        private int mMediaLayoutId;
        private int mTitleId;
        private int mTextId;
        private int mCallToActionId;
        private int mIconImageId;
        private int mPrivacyInformationIconImageId;

        public Builder(int layoutId) {
            mLayoutId = layoutId;
        }

        public Builder mediaLayoutId(int id) {
            mMediaLayoutId = id;
            return this;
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

        public Builder iconImageId(int id) {
            mIconImageId = id;
            return this;
        }

        public Builder privacyInformationIconImageId(int id) {
            mPrivacyInformationIconImageId = id;
            return this;
        }

        public MediaViewBinder build() {
            return new MediaViewBinder(this);
        }
    }
}
