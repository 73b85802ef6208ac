// A stand-in for the common supertype of MoPub's native ad renderers, taken by
// MoPubNative.registerAdRenderer in nativead/MoPubNative, nativead/MoPubNative_Old and
// feedlist/MoPubFeedList, not the vendor SDK.
package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mopub.common.util.Drawables;

/**
 * Makes and fills the view of a native ad from binder ids: title, text and call to action go into
 * the bound TextViews, the icon URL becomes the icon view's tag, the privacy ImageView gets the
 * built-in privacy drawable, and the media view is filled by the subclass. Id 0 binds nothing.
 */
public abstract class MoPubAdRenderer {
    private final int mLayoutId;
    private final int mTitleId;
    private final int mTextId;
    private final int mCallToActionId;
    private final int mIconImageId;
    private final int mPrivacyIconImageId;
    private final int mMediaId;

    MoPubAdRenderer(int layoutId, int titleId, int textId, int callToActionId, int iconImageId,
                    int privacyIconImageId, int mediaId) {
        mLayoutId = layoutId;
        mTitleId = titleId;
        mTextId = textId;
        mCallToActionId = callToActionId;
        mIconImageId = iconImageId;
        mPrivacyIconImageId = privacyIconImageId;
        mMediaId = mediaId;
    }

    /** Inflates the binder's layout id (not attached to parent). */
    public View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(mLayoutId, parent, false);
    }

    abstract boolean supports(BaseNativeAd ad);

    abstract void renderMedia(View mediaView, BaseNativeAd ad);

    void renderAdView(View view, BaseNativeAd ad) {
        setText(view, mTitleId, ad.getTitle());
        setText(view, mTextId, ad.getText());
        setText(view, mCallToActionId, ad.getCallToAction());
        View icon = find(view, mIconImageId);
        if (icon != null) {
            icon.setTag(ad.getIconImageUrl());
        }
        View privacyIcon = find(view, mPrivacyIconImageId);
        if (privacyIcon instanceof ImageView) {
            ((ImageView) privacyIcon).setImageDrawable(
                    Drawables.NATIVE_PRIVACY_INFORMATION_ICON.createDrawable(view.getContext()));
        }
        View media = find(view, mMediaId);
        if (media != null) {
            renderMedia(media, ad);
        }
    }

    private static View find(View root, int id) {
        return id != 0 ? root.findViewById(id) : null;
    }

    private static void setText(View root, int id, String text) {
        View view = find(root, id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }
}
