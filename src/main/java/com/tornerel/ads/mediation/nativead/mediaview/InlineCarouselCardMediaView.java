package com.tornerel.ads.mediation.nativead.mediaview;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.sdk.AppLovinSdk;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.mediations.R;

/**
 * The media of an AppLovin native ad, shown in the native layout's media slot. Set the ad, card
 * state, SDK and UI handler, then call setUpView; autoplayVideo then starts the card's video.
 */
public class InlineCarouselCardMediaView extends FrameLayout {
    private static final String TAG = "InlineCarouselCardMediaView";

    private AppLovinNativeAd mAd;
    private InlineCarouselCardState mCardState;
    private AppLovinSdk mSdk;
    private Handler mUiHandler;

    public InlineCarouselCardMediaView(Context context) {
        super(context);
    }

    public void setAd(AppLovinNativeAd ad) {
        mAd = ad;
    }

    public void setCardState(InlineCarouselCardState cardState) {
        mCardState = cardState;
    }

    public void setSdk(AppLovinSdk sdk) {
        mSdk = sdk;
    }

    public void setUiHandler(Handler uiHandler) {
        mUiHandler = uiHandler;
    }

    /**
     * Inflates the card's media layout and shows the ad's image in it (the icon, the one image the
     * ad gives).
     */
    public void setUpView() {
        LayoutInflater.from(getContext()).inflate(R.layout.applovin_card_media_view, this, true);
        ImageView image = findViewById(R.id.applovin_media_image);
        NativeAdLayout.loadImage(mAd.getIconUrl(), image);
    }

    /**
     * Starts the card's video once, on the UI handler; a card whose video has started is left as
     * it is.
     */
    public void autoplayVideo() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mCardState.isVideoStarted()) {
                    mCardState.setVideoStarted(true);
                    LogUtil.d(TAG, "autoplayVideo");
                }
            }
        });
    }
}
