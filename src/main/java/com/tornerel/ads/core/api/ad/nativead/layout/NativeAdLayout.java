package com.tornerel.ads.core.api.ad.nativead.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tornerel.ads.core.api.utils.ViewUtil;
import com.tornerel.ads.core.common.image.loader.ImageLoader;
import com.tornerel.ads.mediations.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's template for a native ad: a layout and the ids of its asset views. The SDK inflates a
 * copy per ad and the adapter fills the assets in.
 * <p>
 * An asset id the app does not set is the SDK's own {@code R.id.tornerel_ads_native_*} id; an id
 * the layout does not contain means the layout has no such asset.
 * <pre>
 * NativeAdLayout layout = NativeAdLayout.Builder(R.layout.my_native_ad)
 *         .setTitleId(R.id.my_title)
 *         .setBodyId(R.id.my_body)
 *         .setCallToActionId(R.id.my_button)
 *         .setIconLayoutId(R.id.my_icon_frame)
 *         .setMediaViewLayoutId(R.id.my_media_frame)
 *         .build();
 * </pre>
 * Text assets go into TextViews; the icon, media and ad choices go into ViewGroups (e.g.
 * FrameLayouts) as a child view.
 */
public class NativeAdLayout {

    /**
     * Creates a new Builder for a NativeAdLayout.
     *
     * @param layoutId the layout resource to inflate
     * @return A Builder
     */
    public static Builder Builder(int layoutId) {
        return new Builder(layoutId);
    }

    private final Builder mBuilder;
    private InteractiveArea mInteractiveArea;

    private ViewGroup mRootLayout;
    private TextView mTitle;
    private TextView mSubTitle;
    private TextView mBody;
    private TextView mAdvertiser;
    private TextView mCallToAction;
    private TextView mPrice;
    private TextView mStore;
    private TextView mRatingText;
    private RatingBar mRatingBar;
    private ViewGroup mIconLayout;
    private ViewGroup mMediaViewLayout;
    private ViewGroup mAdChoicesLayout;

    private NativeAdLayout(Builder builder) {
        mBuilder = builder;
    }

    /**
     * A new, not yet inflated layout with the same ids and interactive area.
     */
    public NativeAdLayout copy() {
        NativeAdLayout layout = new NativeAdLayout(mBuilder);
        layout.mInteractiveArea = mInteractiveArea;
        return layout;
    }

    /**
     * Inflates the layout and finds its asset views.
     */
    public void inflate(Context context) {
        mRootLayout = (ViewGroup) LayoutInflater.from(context)
                .inflate(mBuilder.mLayoutId, new FrameLayout(context), false);
        mTitle = mRootLayout.findViewById(mBuilder.mTitleId);
        mSubTitle = mRootLayout.findViewById(mBuilder.mSubTitleId);
        mBody = mRootLayout.findViewById(mBuilder.mBodyId);
        mAdvertiser = mRootLayout.findViewById(mBuilder.mAdvertiserId);
        mCallToAction = mRootLayout.findViewById(mBuilder.mCallToActionId);
        mPrice = mRootLayout.findViewById(mBuilder.mPriceId);
        mStore = mRootLayout.findViewById(mBuilder.mStoreId);
        mRatingText = mRootLayout.findViewById(mBuilder.mRatingTextId);
        mRatingBar = mRootLayout.findViewById(mBuilder.mRatingBarId);
        mIconLayout = mRootLayout.findViewById(mBuilder.mIconLayoutId);
        mMediaViewLayout = mRootLayout.findViewById(mBuilder.mMediaViewLayoutId);
        mAdChoicesLayout = mRootLayout.findViewById(mBuilder.mAdChoicesLayoutId);
    }

    public ViewGroup getRootLayout() {
        return mRootLayout;
    }

    public InteractiveArea getInteractiveArea() {
        return mInteractiveArea;
    }

    public void setInteractiveArea(InteractiveArea interactiveArea) {
        mInteractiveArea = interactiveArea;
    }

    /**
     * The asset views the interactive area makes clickable; assets the layout lacks are left out.
     */
    public List<View> getInteractiveViewList() {
        List<View> views = new ArrayList<>();
        addIf(views, mInteractiveArea.hasTitle(), mTitle);
        addIf(views, mInteractiveArea.hasBody(), mBody);
        addIf(views, mInteractiveArea.hasAdvertiser(), mAdvertiser);
        addIf(views, mInteractiveArea.hasCallToAction(), mCallToAction);
        addIf(views, mInteractiveArea.hasIconLayout(), mIconLayout);
        addIf(views, mInteractiveArea.hasStore(), mStore);
        addIf(views, mInteractiveArea.hasPrice(), mPrice);
        addIf(views, mInteractiveArea.hasRatingTextView(), mRatingText);
        addIf(views, mInteractiveArea.hasRatingBar(), mRatingBar);
        return views;
    }

    public void setTitle(String title) {
        setText(mTitle, title);
    }

    public void setSubTitle(String subTitle) {
        setText(mSubTitle, subTitle);
    }

    public void setBody(String body) {
        setText(mBody, body);
    }

    public void setAdvertiser(String advertiser) {
        setText(mAdvertiser, advertiser);
    }

    public void setCallToAction(String callToAction) {
        setText(mCallToAction, callToAction);
    }

    public void setPrice(String price) {
        setText(mPrice, price);
    }

    public void setStore(String store) {
        setText(mStore, store);
    }

    public void setIcon(String url) {
        if (mIconLayout == null) {
            return;
        }
        ImageView imageView = new ImageView(mIconLayout.getContext());
        setIconView(imageView);
        loadImage(url, imageView);
    }

    public void setIcon(Drawable drawable) {
        if (mIconLayout == null) {
            return;
        }
        ImageView imageView = new ImageView(mIconLayout.getContext());
        imageView.setImageDrawable(drawable);
        setIconView(imageView);
    }

    public void setIconView(View view) {
        putView(mIconLayout, view, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setMedia(String url) {
        if (mMediaViewLayout == null) {
            return;
        }
        ImageView imageView = new ImageView(mMediaViewLayout.getContext());
        setMediaView(imageView);
        loadImage(url, imageView);
    }

    public void setMediaView(View view) {
        putView(mMediaViewLayout, view, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setAdChoicesView(View view) {
        putView(mAdChoicesLayout, view, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shown in the rating TextView (e.g. "4.5") and in the RatingBar, whichever the layout has.
     */
    public void setRating(double rating) {
        setText(mRatingText, String.valueOf(rating));
        if (mRatingBar != null) {
            mRatingBar.setRating((float) rating);
        }
    }

    public boolean hasIconLayout() {
        return mIconLayout != null;
    }

    public boolean hasMediaViewLayout() {
        return mMediaViewLayout != null;
    }

    public boolean hasAdChoicesLayout() {
        return mAdChoicesLayout != null;
    }

    public TextView getTitle() {
        return mTitle;
    }

    public TextView getBody() {
        return mBody;
    }

    public TextView getAdvertiser() {
        return mAdvertiser;
    }

    public TextView getCallToAction() {
        return mCallToAction;
    }

    public TextView getStore() {
        return mStore;
    }

    public TextView getPrice() {
        return mPrice;
    }

    /**
     * The RatingBar, or the rating TextView when the layout has no RatingBar.
     */
    public View getRatingView() {
        return mRatingBar != null ? mRatingBar : mRatingText;
    }

    public ViewGroup getIconLayout() {
        return mIconLayout;
    }

    public ViewGroup getMediaViewLayout() {
        return mMediaViewLayout;
    }

    public ViewGroup getAdChoicesLayout() {
        return mAdChoicesLayout;
    }

    public int getLayoutId() {
        return mBuilder.mLayoutId;
    }

    public int getTitleId() {
        return mBuilder.mTitleId;
    }

    public int getBodyId() {
        return mBuilder.mBodyId;
    }

    public int getCallToActionId() {
        return mBuilder.mCallToActionId;
    }

    /**
     * Shows the image at url in view through the SDK's image loader; an empty url is ignored.
     */
    public static void loadImage(String url, ImageView view) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ImageLoader.getInstance().displayImage(url, view);
    }

    private static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
        }
    }

    /**
     * Makes view the only child of layout, taking it from any former parent.
     */
    private static void putView(ViewGroup layout, View view, int size) {
        if (layout == null || view == null) {
            return;
        }
        ViewUtil.removeFromParent(view);
        layout.removeAllViews();
        layout.addView(view, size, size);
    }

    private static void addIf(List<View> views, boolean interactive, View view) {
        if (interactive && view != null) {
            views.add(view);
        }
    }

    public static class Builder {
        private final int mLayoutId;
        private int mTitleId = R.id.tornerel_ads_native_title_text;
        private int mSubTitleId = R.id.tornerel_ads_native_subtitle_text;
        private int mBodyId = R.id.tornerel_ads_native_body_text;
        private int mAdvertiserId = R.id.tornerel_ads_native_advertiser_text;
        private int mCallToActionId = R.id.tornerel_ads_native_calltoaction_text;
        private int mPriceId = R.id.tornerel_ads_native_price_text;
        private int mStoreId = R.id.tornerel_ads_native_store_text;
        private int mRatingTextId = R.id.tornerel_ads_native_rating_text;
        private int mRatingBarId = R.id.tornerel_ads_native_ratingbar;
        private int mIconLayoutId = R.id.tornerel_ads_native_icon_layout;
        private int mMediaViewLayoutId = R.id.tornerel_ads_native_mediaview_layout;
        private int mAdChoicesLayoutId = R.id.tornerel_ads_native_adchoices_layout;

        protected Builder(int layoutId) {
            mLayoutId = layoutId;
        }

        public Builder setTitleId(int titleId) {
            mTitleId = titleId;
            return this;
        }

        public Builder setSubTitleId(int subTitleId) {
            mSubTitleId = subTitleId;
            return this;
        }

        public Builder setBodyId(int bodyId) {
            mBodyId = bodyId;
            return this;
        }

        public Builder setAdvertiserId(int advertiserId) {
            mAdvertiserId = advertiserId;
            return this;
        }

        public Builder setCallToActionId(int callToActionId) {
            mCallToActionId = callToActionId;
            return this;
        }

        public Builder setPriceId(int priceId) {
            mPriceId = priceId;
            return this;
        }

        public Builder setStoreId(int storeId) {
            mStoreId = storeId;
            return this;
        }

        public Builder setRatingTextId(int ratingTextId) {
            mRatingTextId = ratingTextId;
            return this;
        }

        public Builder setRatingBarId(int ratingBarId) {
            mRatingBarId = ratingBarId;
            return this;
        }

        /**
         * A ViewGroup that will hold the icon.
         */
        public Builder setIconLayoutId(int iconLayoutId) {
            mIconLayoutId = iconLayoutId;
            return this;
        }

        /**
         * A ViewGroup that will hold the media (main image or video).
         */
        public Builder setMediaViewLayoutId(int mediaViewLayoutId) {
            mMediaViewLayoutId = mediaViewLayoutId;
            return this;
        }

        /**
         * A ViewGroup that will hold the ad choices view.
         */
        public Builder setAdChoicesLayoutId(int adChoicesLayoutId) {
            mAdChoicesLayoutId = adChoicesLayoutId;
            return this;
        }

        public NativeAdLayout build() {
            return new NativeAdLayout(this);
        }
    }
}
