/*
 * Older MoPub native adapter that renders straight into a caller-supplied NativeAdLayout. At
 * request time it resolves a layout, inflates it, adds its own media, icon and privacy views, and
 * registers a video and a static renderer whose binders point at those views. If no layout can be
 * found, the load fails with an invalid-request error instead of requesting. On load the stored
 * NativeAd gets its impression and click listener at once. getAdView then renders through
 * AdapterHelper, which uses the registered renderers.
 */
package com.tornerel.ads.mediation.nativead;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.mopub.common.MoPub;
import com.mopub.common.SdkInitializationListener;
import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.MediaLayout;
import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.api.utils.ScreenUtil;
import com.tornerel.ads.core.api.utils.ViewUtil;
import com.tornerel.ads.core.custom.CustomNative;
import com.tornerel.ads.mediation.helper.MoPubHelper;

@Deprecated
public class MoPubNative_Old extends CustomNative {
    /**
     * Kept so the layout policy can be queried for this line item when no explicit layout is set.
     */
    private ILineItem mLineItem;
    private Context mContext;
    private com.mopub.nativeads.MoPubNative mMoPubNative;
    private NativeAd mNativeAd;

    public MoPubNative_Old(Context context, ILineItem lineItem) {
        super(context, lineItem);
        this.mContext = context;
        this.mLineItem = lineItem;
        MoPubHelper.init(context, lineItem.getServerExtras());
        mMoPubNative =
                new com.mopub.nativeads.MoPubNative(context, MoPubHelper.getAdUnitId(lineItem.getServerExtras())
                        , new com.mopub.nativeads.MoPubNative.MoPubNativeNetworkListener() {
                    @Override
                    public void onNativeLoad(NativeAd nativeAd) {
                        mNativeAd = nativeAd;
                        // Unlike the newer adapter, impression and click reporting is wired as
                        // soon as the ad loads.
                        mNativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
                            @Override
                            public void onImpression(View view) {
                                getAdListener().onAdShown();
                            }

                            @Override
                            public void onClick(View view) {
                                getAdListener().onAdClicked();
                            }
                        });
                        getAdListener().onAdLoaded();

                    }

                    @Override
                    public void onNativeFail(NativeErrorCode errorCode) {
                        getAdListener().onAdFailedToLoad(MoPubHelper.getAdError(errorCode));
                    }
                });

    }

    @Override
    protected void loadAd() {
        MoPubHelper.updateConsent();
        if (MoPub.isSdkInitialized()) {
            loadAdImpl();
        } else {
            LogUtil.d(TAG, "Wait MoPub Init");
            MoPubHelper.registerInitListener(new SdkInitializationListener() {
                @Override
                public void onInitializationFinished() {
                    loadAdImpl();
                }
            });
        }
    }

    private void loadAdImpl() {
        // Renderers are registered here, per request, so the layout has to be available at load
        // time; each successful call adds another video and static renderer to the request object.
        if (registerAdRenderer()) {
            mMoPubNative.makeRequest();
        } else {
            getAdListener().onAdFailedToLoad(AdError.INVALID_REQUEST().appendError("NativeAdLayout Is InValid"));
        }

    }

    private boolean registerAdRenderer() {
        // mNativeAdLayout and mNativeAdLayoutPolicy are inherited. An explicit layout wins, and
        // the policy is asked only when none was set.
        NativeAdLayout nativeAdLayout = mNativeAdLayout;
        if (nativeAdLayout == null && mNativeAdLayoutPolicy != null) {
            nativeAdLayout = mNativeAdLayoutPolicy.getNativeAdLayout(mLineItem);
        }
        if (nativeAdLayout != null) {
            mMoPubNative.registerAdRenderer(createMoPubVideoAdRender(nativeAdLayout));
            mMoPubNative.registerAdRenderer(createMoPubStaticAdRender(nativeAdLayout));
            return true;
        }
        return false;
    }

    private MoPubVideoAdRender createMoPubVideoAdRender(NativeAdLayout nativeAdLayout) {
        // The layout is inflated before its views are read, since the getters below and the ids
        // fed to the binder come from the inflated views.
        nativeAdLayout.inflate(mContext);

        // showView skips null slots, so layouts lacking some of these views still work.
        showView(nativeAdLayout.getTitle());
        showView(nativeAdLayout.getBody());
        showView(nativeAdLayout.getCallToAction());
        showView(nativeAdLayout.getIconLayout());
        showView(nativeAdLayout.getMediaViewLayout());
        showView(nativeAdLayout.getAdChoicesLayout());

        // A MediaLayout with a generated id becomes the media view, giving the video binder a
        // unique id to find it by.
        MediaLayout mediaLayout = new MediaLayout(mContext);
        mediaLayout.setId(ViewUtil.generateViewIdCompat());
        nativeAdLayout.setMediaView(mediaLayout);
        ImageView iconView = createImageView();
        nativeAdLayout.setIconView(iconView);
        ImageView adChoicesIconView = createImageView();
        // The privacy icon is fixed at 16 x 16 dp. For example, on a density of 3.0 that is 48 x
        // 48 px. A layout without an ad choices slot shows no privacy icon.
        if (nativeAdLayout.getAdChoicesLayout() != null) {
            nativeAdLayout.getAdChoicesLayout().addView(adChoicesIconView
                    , ScreenUtil.dp2px(mContext, 16)
                    , ScreenUtil.dp2px(mContext, 16));
        }
        // The binder combines the layout's own ids for title, body and call to action with the ids
        // of the views created above.
        MediaViewBinder viewBinder = new MediaViewBinder.Builder(nativeAdLayout.getLayoutId())
                .mediaLayoutId(mediaLayout.getId())
                .titleId(nativeAdLayout.getTitleId())
                .textId(nativeAdLayout.getBodyId())
                .callToActionId(nativeAdLayout.getCallToActionId())
                .iconImageId(iconView.getId())
                .privacyInformationIconImageId(adChoicesIconView.getId())
                .build();
        // The renderer is given the prebuilt root layout, which its createAdView returns in place
        // of inflating one.
        return new MoPubVideoAdRender(viewBinder, nativeAdLayout.getRootLayout());
    }

    private MoPubStaticAdRender createMoPubStaticAdRender(NativeAdLayout nativeAdLayout) {
        nativeAdLayout.inflate(mContext);

        showView(nativeAdLayout.getTitle());
        showView(nativeAdLayout.getBody());
        showView(nativeAdLayout.getCallToAction());
        showView(nativeAdLayout.getIconLayout());
        showView(nativeAdLayout.getMediaViewLayout());
        showView(nativeAdLayout.getAdChoicesLayout());

        // The static renderer uses a plain ImageView as the main image, where the video renderer
        // used a MediaLayout.
        ImageView imageView = createImageView();
        nativeAdLayout.setMediaView(imageView);
        ImageView iconView = createImageView();
        nativeAdLayout.setIconView(iconView);
        ImageView adChoicesIconView = createImageView();
        // As in the video renderer, the privacy icon is only attached when the layout has an ad
        // choices slot.
        if (nativeAdLayout.getAdChoicesLayout() != null) {
            nativeAdLayout.getAdChoicesLayout().addView(adChoicesIconView
                    , ScreenUtil.dp2px(mContext, 16)
                    , ScreenUtil.dp2px(mContext, 16));
        }
        ViewBinder viewBinder = new ViewBinder.Builder(nativeAdLayout.getLayoutId())
                .titleId(nativeAdLayout.getTitleId())
                .textId(nativeAdLayout.getBodyId())
                .callToActionId(nativeAdLayout.getCallToActionId())
                .mainImageId(imageView.getId())
                .iconImageId(iconView.getId())
                .privacyInformationIconImageId(adChoicesIconView.getId())
                .build();
        return new MoPubStaticAdRender(viewBinder, nativeAdLayout.getRootLayout());
    }

    /**
     * Every created image view gets a freshly generated id so the binders can tell it apart from
     * the layout's views.
     */
    private ImageView createImageView() {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setId(ViewUtil.generateViewIdCompat());
        return imageView;
    }

    private void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected View getAdView(NativeAdLayout nativeAdLayout) {
        AdapterHelper adapterHelper = new AdapterHelper(mContext, 0, 3);
        // Passing null for the convert view and parent leaves view creation to the registered
        // renderer, which returns the prebuilt layout.
        return adapterHelper.getAdView(null, null, mNativeAd);
    }

    @Override
    protected void destroy() {
        // Only the request object is released; the stored NativeAd is not destroyed here.
        mMoPubNative.destroy();
    }
}
