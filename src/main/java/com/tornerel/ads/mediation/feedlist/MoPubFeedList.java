/*
 * Adapts MoPub native ads to the CustomFeedList contract. The constructor sets up MoPubHelper and
 * a MoPubNative whose listener keeps the loaded ad in mNativeAd and reports load or failure to the
 * feed listener, then registers the renderers. loadAd asks for the assets either at once or after
 * the SDK finishes initializing. getFeedList wraps the current ad in a Feed and records it in
 * mFeedList. getView's impression and click callbacks look ads up in mFeedList, and destroy
 * releases them from there.
 */
package com.tornerel.ads.mediation.feedlist;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.mopub.common.MoPub;
import com.mopub.common.SdkInitializationListener;
import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.MoPubVideoNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;
import com.tornerel.ads.core.api.ad.feedlist.Feed;
import com.tornerel.ads.core.api.ad.feedlist.FeedData;
import com.tornerel.ads.core.api.ad.feedlist.FeedType;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.custom.CustomFeedList;
import com.tornerel.ads.mediation.helper.MoPubHelper;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class MoPubFeedList extends CustomFeedList<NativeAd> {
    /**
     * Grows by one Feed on every getFeedList call and is never trimmed, so every ad handed out
     * stays reachable until destroy.
     */
    private List<Feed<NativeAd>> mFeedList = new ArrayList<>();
    private MoPubNative mMoPubNative;
    /**
     * Only the most recent ad is kept: a later onNativeLoad overwrites it, and it stays null until
     * the first successful load.
     */
    private NativeAd mNativeAd;

    public MoPubFeedList(Context context, ILineItem lineItem) {
        super(context, lineItem);
        MoPubHelper.init(context, lineItem.getServerExtras());
        mMoPubNative = new MoPubNative(context,
                MoPubHelper.getAdUnitId(lineItem.getServerExtras()),
                new MoPubNative.MoPubNativeNetworkListener() {
                    @Override
                    public void onNativeLoad(NativeAd nativeAd) {
                        // The ad is stored before onAdLoaded fires, so a getFeedList call made
                        // from inside that callback sees this ad rather than the previous one.
                        mNativeAd = nativeAd;
                        getFeedAdListener().onAdLoaded();
                    }

                    @Override
                    public void onNativeFail(NativeErrorCode errorCode) {
                        getFeedAdListener().onAdFailedToLoad(MoPubHelper.getAdError(errorCode));
                    }
                });
        // Registering here, in the constructor, means both renderers are in place before loadAd
        // can issue a request.
        registerAdRenderer();
    }

    private void registerAdRenderer() {
        MediaViewBinder mediaViewBinder = new MediaViewBinder.Builder(0).build();
        MoPubVideoNativeAdRenderer videoNativeAdRenderer = new MoPubVideoNativeAdRenderer(mediaViewBinder);
        ViewBinder imageViewBinder = new ViewBinder.Builder(0).build();
        MoPubStaticNativeAdRenderer imageNativeAdRenderer = new MoPubStaticNativeAdRenderer(imageViewBinder);
        mMoPubNative.registerAdRenderer(videoNativeAdRenderer);
        mMoPubNative.registerAdRenderer(imageNativeAdRenderer);
    }

    @Override
    protected void loadAd() {
        // Consent is refreshed on every load, before either the immediate request or the deferred
        // one.
        MoPubHelper.updateConsent();
        if (MoPub.isSdkInitialized()) {
            loadAdImpl();
        } else {
            LogUtil.d(TAG, "Wait MoPub Init");
            // When the SDK is not ready yet, the request is deferred. loadAdImpl then runs from
            // the init-finished callback instead of now.
            MoPubHelper.registerInitListener(new SdkInitializationListener() {
                @Override
                public void onInitializationFinished() {
                    loadAdImpl();
                }
            });
        }
    }

    private void loadAdImpl() {
        EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(
                RequestParameters.NativeAdAsset.TITLE,
                RequestParameters.NativeAdAsset.TEXT,
                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                RequestParameters.NativeAdAsset.MAIN_IMAGE,
                RequestParameters.NativeAdAsset.ICON_IMAGE,
                RequestParameters.NativeAdAsset.STAR_RATING);
        // Only the six asset types listed above are requested from MoPub.
        RequestParameters requestParameters = new RequestParameters.Builder().desiredAssets(desiredAssets).build();
        mMoPubNative.makeRequest(requestParameters);
    }

    @Override
    public List<Feed<NativeAd>> getFeedList() {
        // Each call returns a new one-element list. If no ad has loaded yet, the Feed wraps null.
        // For example, load, getFeedList, load, getFeedList returns two single-entry lists and
        // leaves two entries in mFeedList.
        List<Feed<NativeAd>> feedList = new ArrayList<>();
        feedList.add(new Feed<>(this, mNativeAd));
        // Recording the Feed is what lets the event callbacks in getView and the loop in destroy
        // find it later.
        this.mFeedList.addAll(feedList);
        return feedList;
    }

    @Override
    protected FeedData getFeedData(NativeAd nativeAd) {
        FeedData feedData = new FeedData();
        MoPubHelper.fillAdContentInfo(feedData, nativeAd);
        return feedData;
    }

    @Override
    public FeedType getFeedType(@NonNull NativeAd nativeAd) {
        return MoPubHelper.getFeedType(nativeAd);
    }

    @Override
    protected View getView(@NonNull final NativeAd nativeAd, FeedType feedType, NativeAdLayout nativeAdLayout) {
        // A listener is attached on every getView call. Impressions and clicks are mapped back to
        // their Feed by searching mFeedList for this ad.
        nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
            @Override
            public void onImpression(View view) {
                getFeedAdListener().onAdShown(Feed.findFeed(nativeAd, mFeedList));
            }

            @Override
            public void onClick(View view) {
                getFeedAdListener().onAdClicked(Feed.findFeed(nativeAd, mFeedList));
            }
        });
        return MoPubHelper.fillNativeAdLayout(nativeAd, nativeAdLayout);
    }

    @Override
    protected void destroy() {
        // The loader is destroyed first, then every ad that was handed out.
        mMoPubNative.destroy();
        // Every ad handed out as a feed is destroyed with the adapter.
        for (Feed<NativeAd> feed : mFeedList) {
            // A Feed can wrap null when getFeedList ran before any load succeeded.
            if (feed.getOriginData() != null) {
                feed.getOriginData().destroy();
            }
        }
    }
}
